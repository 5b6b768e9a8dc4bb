/*
 * Draws and drives two upgrade panels, one for weapons and one for pets, plus a stage-select map
 * with its confirm prompts. The weapon and pet key handlers share the static byte state and the
 * fields upCost and expNeeded. In state 0, updateWeapon or updatePetPanel recomputes cost,
 * requirement and bar width on each call. A full bar moves the panel to state 1, and the key
 * handlers then return it to 0 or move it to 2. The map keeps its own mapState and selectedStage.
 * Every sprite piece is cut from one sheet by drawPart, using the frames table.
 */
package act_02;

import javax.microedition.lcdui.Graphics;

public final class WeaponUpgradeScreen
{
   /**
    * Assigned only in the constructor, so an instance must be built before any static method here
    * runs, because they all dereference canvas.
    */
   private static GameCanvas canvas;
   private static Render render;
   private static GameData gameData;
   /**
    * Only the first pet starts unlocked; handlePetKey refuses to select entries that are 0.
    */
   static byte[] petUnlocked = new byte[] { 1, 0, 0, 0, 0, 0 };
   static boolean effectActive;
   static int effectTimer;
   /**
    * Points put toward each weapon's next level. Confirming a level-up resets the entry to 0, and
    * at level 6 updateWeapon forces it to expNeeded.
    */
   static int[] weaponExp = new int[4];
   static int[] petExp = new int[4];
   /**
    * Set when state 1 is confirmed at level 6. After that, key 16 in state 0 opens the maxed
    * dialog for that weapon.
    */
   static boolean[] weaponMaxed = new boolean[4];
   static boolean[] petMaxed = new boolean[4];
   private static int selectedWeapon;
   static int selectedPet;
   /**
    * Pixel width of the filled part of the exp bar, from 0 up to weaponBarMax. A value at or past
    * the maximum triggers a level-up.
    */
   private static int weaponBarWidth;
   static int petBarWidth;
   /**
    * Shared between weapon and pet screens and recomputed by updateWeapon or updatePetPanel in
    * state 0.
    */
   private static int upCost;
   private static int expNeeded;
   /**
    * 128 equals four 32-pixel frame-2 segments drawn from x 57, and it is also the clip width
    * drawWeaponPanel uses for the bar.
    */
   private static short weaponBarMax = 128;
   private static short petBarMax = 96;
   static byte state;
   /**
    * Each row is {x, y, width, height} of a region in partImages[0], indexed by drawPart's frame
    * argument.
    */
   public byte[][] frames =
   {
      { 0, 0, 4, 59 }, { 4, 0, 65, 10 }, { 5, 10, 32, 8 }, { 37, 10, 32, 8 }, { 4, 18, 68, 6 }, { 13, 24, 11, 11 }, { 4, 24, 9, 9 }, { 24, 24, 7, 7 }, { 31, 24, 5, 7 }, { 36, 24, 5, 7 }, { 41, 24, 7, 5 }, { 41, 29, 7, 5 }, { 48, 24, 7, 19 }, { 4, 35, 35, 3 }, { 4, 43, 68, 3 }, { 4, 51, 39, 1 }, { 46, 47, 12, 12 }, { 72, 0, 3, 59 }, { 55, 24, 17, 16 }
   };
   /**
    * Index into bobOffsets. Each drawWeaponPanel call advances it once and wraps it to 0 after 3.
    */
   int bobFrame = 0;
   int[] bobOffsets = { 0, 1, 2, 1 };
   /**
    * One map point per stage, seven rows in the same order as stageNames. handleMapKey keeps
    * selectedStage within 0..6 so it always indexes a row here.
    */
   private int[][] stagePositions =
   {
      { 36, 11 }, { 7, 92 }, { 106, 65 }, { 167, 61 }, { 134, 126 }, { 122, 176 }, { 42, 156 }
   };
   /**
    * A nonzero entry draws a filled circle at that stage on the map, and an entry of 1 also draws
    * an animation over the circle.
    */
   static byte[] questStates = { 2, 0, 0, 0, 0, 0, 0, 0 };
   private static String[] stageNames = { "Sky Sword Cliff", "Suối Vạn Phật", "Ngày Quanshan", "Bazan Lin", "Thiên Chúa hủy diệt hang", "Đặt Ling Han", "Monsters Hill" };
   static boolean rewardActive = false;
   static int rewardTimer;
   /**
    * One row of level ids per stage. handleMapKey only ever reads element 0 of the selected row,
    * so stage 3 starts level 7.
    */
   private byte[][] stageModes;
   private int selectedStage;
   /**
    * Map states: 0 browsing, 1 the prompt opened by key 8192, 2 the prompt shown when stage 1 is
    * chosen before stageTwoReady is set.
    */
   private static byte mapState;
   static boolean stageTwoReady;
   static boolean tutorial;
   private static boolean lockedNoticeShown = false;
   private int animTick;
   /**
    * Route dots in drawing order, 31 points. drawMap fills a prefix of this list whose length
    * depends on story progress.
    */
   private int[][] path;
   static int hpBarBonus;

   /**
    * Each construction reassigns the shared static singleton fields as well as the per-instance
    * map data.
    */
   public WeaponUpgradeScreen()
   {
      path = new int[][] { { 48, 57 }, { 41, 70 }, { 39, 83 }, { 32, 96 }, { 30, 109 }, { 40, 121 }, { 53, 124 }, { 66, 116 }, { 81, 111 }, { 92, 99 }, { 104, 88 }, { 135, 93 }, { 151, 88 }, { 168, 87 }, { 177, 107 }, { 176, 124 }, { 184, 136 }, { 175, 147 }, { 161, 151 }, { 148, 175 }, { 152, 187 }, { 144, 199 }, { 122, 204 }, { 109, 205 }, { 95, 198 }, { 83, 199 }, { 69, 191 }, { 60, 204 }, { 53, 214 }, { 50, 228 }, { 53, 242 } };
      this.stageModes = new byte[][] { { 0 }, { 2, 3, 4 }, { 5, 6 }, { 7, 42 }, { 8, 9, 10, 11, 12, 13, 14 }, { 15, 16, 17, 18, 19, 20, 21, 22, 23 }, { 24, 25, 26, 27, 28, 29, 30 }, { 31, 32, 33, 34, 35, 36, 37, 38, 39, 40 } };
      this.selectedStage = 0;
      this.animTick = 0;
      canvas = GameCanvas.getInstance();
      render = Render.getInstance();
      gameData = GameData.getInstance();
   }

   public final void paint(Graphics graphics)
   {
      Render.resetClip(graphics);

      // States: 0 upgrade panel, 1 level-up dialog over it, 2 maxed dialog over it. The same byte
      // drives handleWeaponKey and handlePetKey.
      switch (state)
      {
      case 0:
         canvas.drawBackground(graphics);
         drawWeaponPanel(graphics);
         break;
      case 1:
         canvas.drawBackground(graphics);
         drawWeaponPanel(graphics);
         // updateWeapon has already raised the level when it entered state 1, so the dialog shows
         // the level just reached.
         drawLevelUpDialog(graphics, GameCanvas.weaponNames[selectedWeapon], Hero.weaponLevel[selectedWeapon]);
         break;
      case 2:
         canvas.drawBackground(graphics);
         drawWeaponPanel(graphics);
         drawMaxedDialog(graphics);
      }
   }

   /**
    * Clips to a frame-sized box at (x, y) so only that region of the sheet is drawn, then restores
    * the full 240x320 clip. The region is always drawn with anchor 20, which is TOP plus LEFT in
    * MIDP, so the anchor argument has no effect. For example, frame 13 {4, 35, 35, 3} copies a
    * 35x3 strip from sheet position (4, 35).
    */
   public final void drawPart(Graphics graphics, int frame, int transform, int x, int y, int anchor)
   {
      graphics.setClip(x, y, frames[frame][2], frames[frame][3]);

      graphics.drawRegion(canvas.partImages[0], frames[frame][0], frames[frame][1], frames[frame][2], frames[frame][3], transform, x, y, 20);

      graphics.setClip(0, 0, 240, 320);
   }

   private void drawWeaponPanel(Graphics graphics)
   {
      // The title is drawn twice, black one pixel right and down, then in colour on top, to give
      // it a shadow.
      GameCanvas.drawOutlined(graphics, "Vũ khí", 121, 73, 17, 0, 0);
      GameCanvas.drawOutlined(graphics, "Vũ khí", 120, 72, 17, 16777215, 4997748);
      drawPart(graphics, 17, 0, 98, 110, 20);
      drawPart(graphics, 4, 0, 38, 171, 20);
      drawPart(graphics, 16, 0, 94, 167, 20);
      graphics.setClip(0, 0, 240, 320);
      GameCanvas.drawOutlined(graphics, "Cấp", 107, 115, 20, 16777215, 4997748);
      GameCanvas.drawOutlined(graphics, "Tấn công", 107, 142, 20, 16777215, 4997748);
      drawPart(graphics, 13, 0, 150, 133, 20);
      drawPart(graphics, 13, 0, 150, 160, 20);
      // Java evaluates arguments left to right, so the frame, x and y all read bobFrame before
      // the post-increment. Offsets 0,1,2,1 step the sprite through frames 5,6,7,6 and nudge it
      // diagonally.
      drawPart(graphics, 5 + bobOffsets[bobFrame], 0, 42 + bobOffsets[bobFrame], 193 + bobOffsets[(bobFrame++)], 20);

      if (bobFrame > 3)
         this.bobFrame = 0;
      drawPart(graphics, 1, 0, 56, 193, 20);
      drawPart(graphics, 1, 2, 56 + frames[1][2], 193, 20);

      for (int index = 0; index < 4; index++)
         drawPart(graphics, 2, 0, 57 + index * frames[2][2], 194, 20);
      // Clips to the bar and paints black over everything past the earned width. For example, a
      // width of 32 blackens the 96 pixels from x 89 to the end.
      graphics.setClip(57, 194, 128, 8);
      graphics.setColor(0);
      graphics.fillRect(57 + weaponBarWidth, 194, 128 - weaponBarWidth, 8);

      // The frame-12 marker moves with the bar's filled end. It starts 4 pixels left of the bar's
      // x 57.
      drawPart(graphics, 12, 0, 53 + weaponBarWidth, 189, 20);
      graphics.setClip(0, 0, 240, 320);
      GameCanvas.drawOutlined(graphics, "Nâng cấp các điểm", 45, 220, 20, 16777215, 4997748);
      GameCanvas.drawOutlined(graphics, "Số còn lại điểm", 45, 242, 20, 16777215, 4997748);

      drawPart(graphics, 14, 0, 106, 240, 20);
      drawPart(graphics, 14, 0, 106, 262, 20);
      graphics.setClip(0, 0, 240, 320);
      // Only weapons 0 and 1 get a name and an icon. Both use frame 18, and weapon 1 uses
      // transform 1 and a different bounce height.
      switch (selectedWeapon)
      {
      case 0:
         graphics.setColor(16777215);
         graphics.drawString("Con dao", 60, 130, 20);
         drawPart(graphics, 17, 0, 98, 110, 20);
         drawPart(graphics, 4, 0, 38, 171, 20);
         drawPart(graphics, 16, 0, 94, 167, 20);
         drawPart(graphics, 18, 0, 59, 165 + Render.bounce(13, 11), 20);
         break;
      case 1:
         graphics.setColor(16777215);
         graphics.drawString("Arrow", 60, 130, 20);
         drawPart(graphics, 17, 0, 98, 110, 20);
         drawPart(graphics, 4, 0, 38, 171, 20);
         drawPart(graphics, 16, 0, 94, 167, 20);
         drawPart(graphics, 18, 1, 59, 108 + Render.bounce(14, 11), 20);
      }

      graphics.setColor(16777215);
      graphics.drawString("" + Hero.weaponLevel[selectedWeapon], 162, 115, 20);
      graphics.drawString("" + Hero.weaponAttack[selectedWeapon], 162, 142, 20);
      // At level 6 the requirement is shown as 0/0 instead of the forced full values.
      if (Hero.weaponLevel[selectedWeapon] >= 6)
      {
         graphics.drawString("0/0", 116, 220, 20);
      }
      else
         graphics.drawString("" + weaponExp[selectedWeapon] + "/" + expNeeded, 116, 220, 20);
      // stats[20] is the point pool that handleWeaponKey spends.
      graphics.drawString("" + canvas.player.stats[20].value, 116, 242, 20);
   }

   /**
    * The panel image goes at x 0, and a 120x35 region of it goes at x 120 with transform 1,
    * forming one dialog 21 pixels below the screen's vertical centre.
    */
   public static void drawMaxedDialog(Graphics graphics)
   {
      graphics.drawImage(canvas.panelImages[0], 0, canvas.screenHeight / 2 + 36 - 15, 20);
      Render.drawRegion(graphics, 0, 0, 120, 35, 120, canvas.screenHeight / 2 + 36 - 15, 1, canvas.panelImages[0]);
      Render.resetClip(graphics);
      graphics.setColor(16777215);
      graphics.drawString(GameCanvas.notices[0], canvas.screenWidth / 2, canvas.screenHeight / 2 - 10 + 36, 17);
   }

   /**
    * The message is built as label, then notices[1], then the level, then notices[2], centred on
    * the screen.
    */
   public static void drawLevelUpDialog(Graphics graphics, String label, byte level)
   {
      graphics.drawImage(canvas.panelImages[0], 0, canvas.screenHeight / 2 + 36 - 15, 20);
      Render.drawRegion(graphics, 0, 0, 120, 35, 120, canvas.screenHeight / 2 + 36 - 15, 1, canvas.panelImages[0]);
      Render.resetClip(graphics);
      graphics.setColor(16777215);
      graphics.drawString(label + GameCanvas.notices[1] + level + GameCanvas.notices[2], canvas.screenWidth / 2, canvas.screenHeight / 2 - 8 + 36, 17);
   }

   /**
    * drawItemMessage, the no-argument drawNotice and drawWarning use the same centre panel and
    * differ only in the text.
    */
   public static void drawNotice(Graphics graphics, String text)
   {
      Render.resetClip(graphics);
      graphics.drawImage(canvas.panelImages[0], 0, canvas.screenHeight / 2, 20);
      Render.drawRegion(graphics, 0, 0, 120, 35, 120, canvas.screenHeight / 2, 1, canvas.panelImages[0]);
      Render.resetClip(graphics);
      graphics.setColor(16777215);
      graphics.drawString(text, canvas.screenWidth / 2, canvas.screenHeight / 2 + 8, 17);
   }

   /**
    * A coloured band from y 30 to 91 holds the title, and the panel image sits at the bottom edge
    * with one label at each lower corner. The right label is placed as if it were two characters
    * wide.
    */
   private static void drawConfirmDialog(Graphics graphics, String title, String leftLabel, String rightLabel, int top)
   {
      Render.resetClip(graphics);

      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(4601897);
      graphics.fillRect(0, 30, 240, 61);
      graphics.setColor(7899236);
      graphics.drawRect(1, 29, 238, 61);
      Render.resetClip(graphics);

      graphics.drawImage(canvas.panelImages[0], 0, 320 - canvas.panelImages[0].getHeight(), 20);
      Render.drawRegion(graphics, 0, 0, 120, 35, 120, 320 - canvas.panelImages[0].getHeight(), 1, canvas.panelImages[0]);
      Render.resetClip(graphics);
      graphics.setColor(15067600);
      graphics.drawString(title, canvas.screenWidth / 2, 50, 17);
      graphics.setColor(16777215);
      graphics.drawString(leftLabel, 5, 320 - canvas.lineHeight - 5, 20);

      graphics.drawString(rightLabel, 240 - (canvas.charWidth << 1) - 5, 320 - canvas.lineHeight - 5, 20);
   }

   public final void paintMap(Graphics graphics)
   {
      switch (mapState)
      {
      case 0:
         drawMap(graphics);
         Render.resetClip(graphics);
         String selectLabel = GameData.texts[9];
         String backLabel = GameData.texts[11];
         graphics.setColor(0);
         graphics.drawString(selectLabel, 11, 300, 20);
         graphics.setColor(14733480);
         graphics.drawString(selectLabel, 10, 299, 20);
         graphics.setColor(0);
         // The back label gets the same shadow treatment as the select label, with the black copy
         // 3 pixels left of the coloured one.
         graphics.drawString(backLabel, 240 - GameCanvas.stringWidth(backLabel) - 10 + 1 - 2, 299, 20);
         graphics.setColor(14733480);
         graphics.drawString(backLabel, 240 - GameCanvas.stringWidth(backLabel) - 10 + 2, 299, 20);
         break;
      case 1:
         drawMap(graphics);

         // Map state 1 shows messages[1] and map state 2 shows messages[0]. Both use messages[2]
         // and messages[3] as the corner labels.
         drawConfirmDialog(graphics, GameCanvas.messages[1], GameCanvas.messages[2], GameCanvas.messages[3], 30);
         break;
      case 2:
         drawMap(graphics);

         drawConfirmDialog(graphics, GameCanvas.messages[0], GameCanvas.messages[2], GameCanvas.messages[3], 30);
      }
   }

   private void drawMap(Graphics graphics)
   {
      Render.resetClip(graphics);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);

      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(12244005);
      graphics.fillRect(0, 0, 240, 320);

      graphics.drawImage(canvas.mapImages[0], 19, 41, 20);
      graphics.setColor(16711680);
      graphics.drawString(stageNames[this.selectedStage], canvas.screenWidth / 2, 7, 17);

      graphics.setClip(0, 0, 240, 320);

      // Draw map markers
      int[] markerCounts = { 5, 11, 14, 19, 22, 27, 31 };
      if (GameCanvas.storyIndex > 0)
      {
         for (int i = 0; i < markerCounts[GameCanvas.storyIndex - 1]; i++)
         {
            graphics.setColor(58867);
            graphics.fillArc(this.path[i][0], this.path[i][1], 7, 7, 0, 360);
         }
      }

      // The cursor sits 20 pixels right of and 30 pixels below the stage's stored position.
      Render.drawCursor(graphics, this.stagePositions[this.selectedStage][0] + 20, this.stagePositions[this.selectedStage][1] + 30, 0, 3);

      graphics.setClip(0, 0, 240, 320);
      for (int i = 0; i < questStates.length; i++)
      {
         if (questStates[i] != 0)
         {
            graphics.setColor(58867);
            graphics.fillArc(this.stagePositions[i][0] + 12, this.stagePositions[i][1] + 29, 14, 14, 0, 360);
         }

         if (questStates[i] == 1)
         {
            Render.drawAnimation(graphics, this.stagePositions[i][0] + 12, this.stagePositions[i][1] + 29, 14, 14, Render.bounce(14, 13), canvas.mapImages[2]);
         }
      }

      // The "locked" banner shows only when the selected stage has status -1 and was confirmed.
      // Any cursor move clears lockedNoticeShown, so the banner disappears with it.
      if ((GameCanvas.storyFlags[this.selectedStage] == -1) && lockedNoticeShown)
      {
         Render.resetClip(graphics);
         int barHeight = 30;
         int top = 261;
         int fillTop = 264;

         graphics.setClip(0, 0, 240, 320);

         graphics.setColor(13549893);
         // Two three-line rules, at y 261..263 and y 294..296, frame the black bar from y 264 to
         // 293 that holds the text.
         graphics.drawLine(0, top, 240, top);
         graphics.setColor(0);
         graphics.drawLine(0, top + 1, 240, top + 1);
         graphics.setColor(13549893);
         graphics.drawLine(0, top + 2, 240, top + 2);
         graphics.setColor(0);
         graphics.fillRect(0, fillTop, 240, barHeight);
         graphics.setColor(13549893);
         graphics.drawLine(0, top + 33, 240, top + 33);
         graphics.setColor(0);
         graphics.drawLine(0, top + 34, 240, top + 34);
         graphics.setColor(13549893);
         graphics.drawLine(0, top + 35, 240, top + 35);

         graphics.setClip(0, 0, 240, 320);

         graphics.setColor(16777215);
         graphics.drawString("Không mở", 120, 267, 17);
      }
   }

   public static void drawItemMessage(Graphics graphics)
   {
      Render.resetClip(graphics);
      graphics.drawImage(canvas.panelImages[0], 0, canvas.screenHeight / 2, 20);
      Render.drawRegion(graphics, 0, 0, 120, 35, 120, canvas.screenHeight / 2, 1, canvas.panelImages[0]);
      Render.resetClip(graphics);
      graphics.setColor(16777215);
      // stats[7] is shown between notices[7] and notices[2].
      graphics.drawString(GameCanvas.notices[7] + canvas.player.stats[7].value + GameCanvas.notices[2], canvas.screenWidth / 2, canvas.screenHeight / 2 + 8, 17);
   }

   public static void drawNotice(Graphics graphics)
   {
      Render.resetClip(graphics);
      graphics.drawImage(canvas.panelImages[0], 0, canvas.screenHeight / 2, 20);
      Render.drawRegion(graphics, 0, 0, 120, 35, 120, canvas.screenHeight / 2, 1, canvas.panelImages[0]);
      Render.resetClip(graphics);
      graphics.setColor(16777215);
      graphics.drawString(GameCanvas.notices[8], canvas.screenWidth / 2, canvas.screenHeight / 2 + 8, 17);
   }

   public static void drawWarning(Graphics graphics)
   {
      Render.resetClip(graphics);
      graphics.drawImage(canvas.panelImages[0], 0, canvas.screenHeight / 2, 20);
      Render.drawRegion(graphics, 0, 0, 120, 35, 120, canvas.screenHeight / 2, 1, canvas.panelImages[0]);
      Render.resetClip(graphics);
      graphics.setColor(16777215);
      graphics.drawString(GameCanvas.notices[9], canvas.screenWidth / 2, canvas.screenHeight / 2 + 8, 17);
   }

   /**
    * Must be called with the current key. Before the key itself is handled, a held key 16 spends
    * upCost points into the selected weapon on every call while the pool covers it. For example,
    * at upCost 4 and 200 points needed, 50 calls fill the bar. If upCost is 0 the held key spends
    * nothing and adds nothing.
    */
   public static void handleWeaponKey(int key)
   {
      switch (state)
      {
      case 0:
         if ((GameCanvas.isKeyHeld(16)) && (canvas.player.stats[20].value >= upCost) && (Hero.weaponLevel[selectedWeapon] < 6))
         {
            weaponExp[selectedWeapon] += upCost;
            canvas.player.stats[20].subtract(upCost);
         }
         switch (key)
         {
         case 1:
         case 2:
            // moveCursor updates canvas.menuIndex, and the selection follows it.
            canvas.moveCursor(0, 1, key);
            selectedWeapon = canvas.menuIndex;
            break;
         case 16:
            if (weaponMaxed[selectedWeapon])
            {
               state = 2;
            }
            break;
         // Key 8192 leaves the screen from states 0 and 1. State 2 reacts only to key 16.
         case 8192:
            canvas.setGameState((byte)0);
         }
         break;
      case 1:
         switch (key)
         {
         case 16:
            // Below the cap, confirming clears the accumulated points and the bar for the next
            // level. At level 6, confirming marks the weapon maxed and shows the maxed dialog.
            if (Hero.weaponLevel[selectedWeapon] < 6)
            {
               weaponExp[selectedWeapon] = 0;
               weaponBarWidth = 0;
               state = 0;
            }
            else
            {
               weaponMaxed[selectedWeapon] = true;
               state = 2;
            }
            break;
         case 8192:
            canvas.setGameState((byte)0);
         }
         break;
      case 2:
         switch (key)
         {
         case 16:
            state = 0;
         }
         break;
      }
   }

   /**
    * Mirrors handleWeaponKey. Points come from player.food, the level cap is 5, and the cursor
    * moves through moveCursor(0, 2, key).
    */
   public static void handlePetKey(int key)
   {
      switch (state)
      {
      case 0:
         // Spending requires at least upCost points, so food cannot go below zero here.
         if ((GameCanvas.isKeyHeld(16)) && (canvas.player.food > 0) && (Hero.petLevels[selectedPet] < 5) && (canvas.player.food >= upCost))
         {
            petExp[selectedPet] += upCost;
            canvas.player.food -= upCost;
         }
         switch (key)
         {
         case 1:
         case 2:
            canvas.moveCursor(0, 2, key);
            // The cursor still moves onto a locked pet, but selection, effect mode and the
            // preview animation change only for unlocked entries.
            if (petUnlocked[canvas.menuIndex] == 1)
            {
               canvas.petTipScroll = 0;
               canvas.petTipDelay = 0;
               selectedPet = canvas.menuIndex;
               // Pet 1 switches Ticker.effectMode to 5. Every other unlocked pet resets it to 0.
               if (selectedPet == 1)
               {
                  Ticker.effectMode = 5;
               }
               else
               {
                  Ticker.effectMode = 0;
               }
               // Preview animations are laid out consecutively from 12, one per pet index.
               canvas.hero.pet.spriteId = ((byte)(12 + selectedPet));
               canvas.hero.pet.setAction((byte)2);
            }
            break;
         case 16:
            if (petMaxed[selectedPet])
            {
               state = 2;
            }
            break;
         case 8192:
            canvas.setGameState((byte)0);
         }
         break;
      case 1:
         switch (key)
         {
         case 16:
            // Below level 5, confirming clears the points and returns to the panel. At level 5,
            // confirming marks the pet maxed and opens state 2.
            if (Hero.petLevels[selectedPet] < 5)
            {
               petExp[selectedPet] = 0;
               petBarWidth = 0;
               state = 0;
            }
            else
            {
               petMaxed[selectedPet] = true;
               state = 2;
            }
            break;
         case 8192:
            canvas.setGameState((byte)0);
         }
         break;
      case 2:
         switch (key)
         {
         case 16:
            state = 0;
         }
         break;
      }
   }

   public final void handleMapKey(int key)
   {
      switch (mapState)
      {
      case 0:
         switch (key)
         {
         case 1:
         case 4:
            // Keys 1 and 4 step back and keys 2 and 8 step forward, clamped to 0..6. Any of these
            // keys hides the locked banner, even at the ends of the range.
            if (this.selectedStage > 0)
            {
               this.selectedStage -= 1;
               lockedNoticeShown = false;
            }
            else
            {
               this.selectedStage = 0;
               lockedNoticeShown = false;
            }

            break;
         case 2:
         case 8:
            if (this.selectedStage < 6)
            {
               this.selectedStage += 1;
               lockedNoticeShown = false;
            }
            else
            {
               this.selectedStage = 6;
               lockedNoticeShown = false;
            }

            break;
         case 16:
         case 4096:
            // A status of -1 shows the locked banner. A status of 0 starts the stage's first
            // level. Any other status only hides the banner.
            if (GameCanvas.storyFlags[selectedStage] == -1)
            {
               lockedNoticeShown = true;
            }
            else
            {
               lockedNoticeShown = false;
            }

            if (GameCanvas.storyFlags[selectedStage] == 0)
            {
               // Stage 1 starts its level directly only once stageTwoReady is set. Otherwise the
               // map switches to prompt state 2.
               if (selectedStage == 1)
               {
                  if (stageTwoReady)
                  {
                     GameCanvas.level = stageModes[this.selectedStage][0];
                     canvas.changeLevel((byte)0, (byte)15);
                  }
                  else
                  {
                     mapState = 2;
                  }
               }
               else
               {
                  GameCanvas.level = this.stageModes[this.selectedStage][0];
                  canvas.changeLevel((byte)0, (byte)15);
               }
            }
            break;
         case 8192:
            mapState = 1;
         }
         break;
      case 1:
         switch (key)
         {
         case 16:
         case 4096:
            // Confirming the prompt in map state 1 plays sound 3 and changes the canvas state. Key
            // 8192 returns to browsing instead.
            gameData.playSound(3, true);
            canvas.setState((byte)18, (byte)3);
            break;
         case 8192:
            mapState = 0;
         }
         break;
      case 2:
         switch (key)
         {
         // Both answers to the state-2 prompt start a level: key 16 or 4096 starts level 1, and
         // key 8192 starts level 3.
         case 16:
         case 4096:
            GameCanvas.level = 1;
            gameData.playSound(18, false);
            canvas.changeLevel((byte)0, (byte)15);
            break;
         case 8192:
            GameCanvas.level = 3;
            gameData.playSound(18, false);
            canvas.changeLevel((byte)0, (byte)15);
         }
         break;
      }
   }

   /**
    * Runs only in state 0. The requirement is level times weaponExpFactor, and the cost per call
    * is that divided by 50 with integer division. For example, level 2 with factor 100 gives 200
    * needed and a cost of 4, and 150 points draw a bar of 128*150/200 = 96. Level and factor must
    * both be nonzero, because expNeeded is the divisor.
    */
   public static void updateWeapon()
   {
      if (state == 0)
      {
         expNeeded = (upCost = Hero.weaponLevel[selectedWeapon] * Hero.weaponExpFactor[selectedWeapon]);
         upCost /= 50;
         // At the cap the points are forced to full, so the bar reads full and the branch below
         // clamps the level and returns without opening a dialog.
         if (Hero.weaponLevel[selectedWeapon] >= 6)
         {
            weaponExp[selectedWeapon] = expNeeded;
         }

         weaponBarWidth = (weaponBarMax * weaponExp[selectedWeapon] / expNeeded);
         if (weaponBarWidth >= weaponBarMax)
         {
            if (Hero.weaponLevel[selectedWeapon] >= 6)
            {
               Hero.weaponLevel[selectedWeapon] = 6;
               return;
            }
            // The level goes up by one and attack gains five times the new level. For example,
            // going from 2 to 3 adds 15. Points carry over until the dialog is confirmed.
            state = 1;
            Hero.weaponLevel[selectedWeapon]++;
            Hero.weaponAttack[selectedWeapon] += Hero.weaponLevel[selectedWeapon] * 5;
         }
      }
   }

   /**
    * Same flow as updateWeapon, with petExpFactor, a cost divisor of 15, a 96-pixel bar and a cap
    * of 5. Pets gain no attack.
    */
   public static void updatePetPanel()
   {
      if (state == 0)
      {
         expNeeded = (upCost = Hero.petLevels[selectedPet] * Hero.petExpFactor[selectedPet]);
         upCost /= 15;
         if (Hero.petLevels[selectedPet] >= 5)
         {
            petExp[selectedPet] = expNeeded;
         }

         petBarWidth = (petBarMax * petExp[selectedPet] / expNeeded);
         if (petBarWidth >= petBarMax)
         {
            if (Hero.petLevels[selectedPet] >= 5)
            {
               Hero.petLevels[selectedPet] = 5;
               return;
            }
            state = 1;
            Hero.petLevels[selectedPet]++;
         }
      }
   }

   /**
    * Cycles through 0, 10, 20, 30, 40 and 50, then back to 0.
    */
   public final void tick()
   {
      animTick += 10;
      if (animTick >= 60)
      {
         animTick = 0;
      }
   }

   /**
    * Resets the weapon panel's selection, column and state. selectedPet and the experience arrays
    * are left unchanged.
    */
   static void reset()
   {
      canvas.menuColumn = 0;
      selectedWeapon = 0;
      Render.reset();
      state = 0;
   }

   /**
    * Adds one of item 7 and two skill points. It then raises stat 0 by 20 and sets it to its
    * maximum, and clears the reward flag and timer.
    */
   static void grantReward()
   {
      canvas.player.addItem(7, 1);
      Hero.skillPoints += 2;

      // Hero.hpBarWidth is held at 104. hpBarBonus grows only while below that.
      if (Hero.hpBarWidth >= 104)
      {
         Hero.hpBarWidth = 104;
      }
      else
      {
         hpBarBonus += 5;
      }

      // The maximum is read after increaseStat, so the stat is filled to the raised maximum.
      canvas.player.increaseStat(0, 20);
      canvas.player.setStat(0, canvas.player.getMaxStat(0));
      rewardTimer = 0;
      rewardActive = false;
   }

   /**
    * Returns the map to browsing and zeroes the menu cursor. selectedStage keeps its value.
    */
   public static void resetMap()
   {
      mapState = 0;
      canvas.menuIndex = 0;
      canvas.menuColumn = 0;
   }
}
