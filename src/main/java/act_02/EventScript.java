package act_02;

/**
 * The story: level scripts played as cutscenes, queued events, stage unlocks, rewards and
 * notices.
 */
final class EventScript {
	private static GameCanvas canvas;
	/**
	 * Where the cutscene is: the place in its scenes row of the dialog shown last; -1 once it has
	 * ended and its revive point notice is due.
	 */
	int step;
	/** Frames waited in a cutscene, or since the boss of the level fell. */
	int timer;
	/**
	 * The level scripts that play as a cutscene: the script, then the dialogs it shows in turn.
	 * A second passes before each dialog, the hero held by runScript.
	 */
	private static final byte[][] scenes = { { 0, 3, 4, 5 }, { 1, 6 }, { 2, 7 }, { 3, 8 }, { 4, 9, 10 }, { 5, 11 },
			{ 6, 12, 13 }, { 7, 14 }, { 8, 15 }, { 14, 16, 17 }, { 15, 18 }, { 23, 19, 20 }, { 24, 21 },
			{ 30, 22, 23 } };

	EventScript(GameCanvas gameCanvas) {
		canvas = gameCanvas;
	}

	/** The dialogs of script, or null when it plays no cutscene. */
	private static byte[] scene(int script) {
		for (int i = 0; i < scenes.length; i++) {
			if (scenes[i][0] == script) {
				return scenes[i];
			}
		}
		return null;
	}

	static void trigger(int type, int a, int b) {
		EventScript events = canvas.events;
		switch (type) {
		case 8:
			// Event a, queued: run opens gameState 8 for it when its eventData row matches (event
			// 100 always). The event decor does the row's action there and returns to play.
			if (a == 100) {
				Decor.spawn(canvas.player.posX, canvas.player.posY, 8, 0, 0, 0, 0, 0);
			} else if (a < 100 && GameData.eventData[a - 1][0] == a) {
				int[] row = GameData.eventData[a - 1];
				Decor.spawn(canvas.player.posX, canvas.player.posY, 8, 0, row[1], row[2], row[3], 0);
			}
			break;
		case 17:
			// The level's script a: a cutscene the first time, nothing once it has run.
			if (GameCanvas.level == 3) {
				canvas.resetScroll();
			}
			if (Render.levelProgress[a] == 0 && scene(a) != null) {
				canvas.resetEvents();
				canvas.clearSmallEffects();
				events.step = 0;
				if (GameCanvas.isBossLevel()) {
					// A boss makes its entrance with a quake.
					canvas.startShake(1, 1, 10, 10);
					canvas.shaking = true;
					canvas.screenEffects[0] = 1;
					if (GameCanvas.level == 4) {
						canvas.actors[0].visible = true;
					}
				} else {
					// The view holds through the scene; endEvent frees it.
					GameCanvas.cameraLocked = true;
				}
				canvas.setGameState((byte) 4);
			} else {
				Render.levelProgress[a] = 1;
				canvas.mapScript = -1;
			}
			break;
		case 18:
			canvas.setGameState((byte) 23);
			break;
		case 20:
		case 39:
			// run checks the ticket and the pet food in the same frame: a notice that has just
			// opened keeps the other waiting.
			if (canvas.gameState == 0) {
				if (type == 20) {
					Dialog.timer = 0;
				}
				canvas.setGameState((byte) (type == 20 ? 25 : 26));
			}
			break;
		case 23:
			// A struck trigger (state 11) stays inactive until trigger 24 has run it.
			canvas.triggers[a].active = canvas.triggers[a].state != 11;
			break;
		case 24: {
			// A struck trigger flips to its next frame and is disabled; its event then toggles the
			// object its row names.
			Trigger trigger = canvas.triggers[a];
			int[] row = GameData.triggerData[a];
			trigger.state = 12;
			trigger.active = true;
			canvas.toggleObject(10, a);
			canvas.toggleObject(1, a);
			if (row[4] > 0) {
				canvas.queueEvent(row[4], row[7], row[8]);
			}
			break;
		}
		case 25: {
			// An area trigger runs its event once; the queued toggle marks it done.
			Trigger area = canvas.areaTriggers[a];
			area.active = true;
			if (area.toggled == 0 && GameData.areaTriggerData[a][4] > 0) {
				canvas.queueEvent(GameData.areaTriggerData[a][4], 2, a);
			}
			break;
		}
		case 32:
			// A combo of b hits: 5 gold a hit into stat a, and an upgrade point for every 10.
			canvas.player.addItem(a, b * 5);
			canvas.player.addItem(20, b / 10);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens stage as the current quest, the one before it done. storyIndex stays at the highest
	 * open stage.
	 */
	static void openStage(int stage) {
		if (GameCanvas.storyIndex < stage) {
			GameCanvas.storyFlags[stage] = 0;
			GameCanvas.storyIndex = stage;
			WeaponUpgradeScreen.questStates[stage - 1] = 2;
			WeaponUpgradeScreen.questStates[stage] = 1;
			GameCanvas.refreshData();
		}
	}

	/** Each frame of play, after the NPC count. */
	void tick() {
		// The hero's blow trips a switch in reach; trigger 24 then runs its event.
		Actor player = canvas.player;
		if (player.action == 4) {
			Trigger struck = canvas.findTrigger(GameCanvas.rect(player.facing == 1 ? player.posX : player.posX - 40,
					player.posY - player.height, 40, player.height));
			if (struck != null && struck.state == 0) {
				struck.state = 11;
				struck.active = false;
			}
		}
		// An arena holds the hero in the view until its pool enemies are all down.
		if (Render.areaFlags[GameCanvas.areaIndex] == 1) {
			if (canvas.activeNpcCount == 0) {
				Render.areaFlags[GameCanvas.areaIndex] = 2;
				GameCanvas.cameraMinX = -1;
				GameCanvas.cameraMaxX = -1;
			} else if (player.posX < GameCanvas.cameraMinX + 16 + player.width / 2) {
				player.posX = GameCanvas.cameraMinX + 16 + player.width / 2;
			} else if (player.posX > GameCanvas.cameraMaxX - player.width / 2) {
				player.posX = GameCanvas.cameraMaxX - player.width / 2;
			}
		}
		if (WeaponUpgradeScreen.effectActive && WeaponUpgradeScreen.effectTimer++ >= 5) {
			canvas.setGameState((byte) 24);
		}
	}

	/** The end of each frame in gameStates 0 and 4. */
	void update() {
		// A stage the code opened itself (level 3's portal, level 23's item) moves the story on.
		if (GameCanvas.storyFlags[GameCanvas.storyIndex + 1] == 0) {
			openStage(GameCanvas.storyIndex + 1);
		}
		if (canvas.gameState == 4) {
			if (canvas.mapScript != -1 && !canvas.fadingOut && timer++ >= 20) {
				timer = 0;
				byte[] dialogs = scene(canvas.mapScript);
				if (++step < dialogs.length) {
					canvas.shaking = false;
					canvas.startDialog(dialogs[step]);
					canvas.setGameState((byte) 5);
				} else {
					endScene();
				}
			}
			return;
		}
		if (step == -1) {
			// The end of a level's cutscene is a new revive point.
			step = 0;
			canvas.setGameState((byte) 27);
			return;
		}
		switch (GameCanvas.level) {
		case 3:
			// The chase has reached its last screen: stage 1 now starts at level 2.
			if (canvas.cameraX + 240 >= canvas.mapCols << 4) {
				WeaponUpgradeScreen.stageTwoReady = true;
			}
			break;
		case 7:
			if (canvas.player.posX + 32 >= canvas.mapCols << 4) {
				openStage(4);
				canvas.setGameState((byte) 18);
			}
			break;
		case 4:
		case 6:
		case 14:
		case 30:
			if (bossBeaten() && timer++ == 30) {
				if (GameCanvas.level == 30) {
					canvas.setGameState((byte) 1);
				} else {
					openStage(GameCanvas.level == 4 ? 2 : GameCanvas.level == 6 ? 3 : 5);
				}
			}
			break;
		default:
			break;
		}
	}

	/** Whether every NPC among the level's actors (the boss and its guards) is down. */
	private static boolean bossBeaten() {
		boolean found = false;
		for (int i = 0; i < canvas.actors.length; i++) {
			if (canvas.actors[i] instanceof Npc) {
				if (canvas.actors[i].alive && canvas.actors[i].stats[0].value > 0) {
					return false;
				}
				found = true;
			}
		}
		return found;
	}

	/** Marks the script run, leaves the level as its later visits start, and returns to play. */
	private void endScene() {
		Render.levelProgress[canvas.mapScript] = 1;
		canvas.screenEffects[0] = 0;
		switch (GameCanvas.level) {
		case 0:
			// The intro: quest 0 starts, stages 0 and 1 open, and a ticket for the game master.
			GameCanvas.resetAreaFlags();
			GameCanvas.storyFlags[0] = 0;
			openStage(1);
			canvas.player.addItem(16, 1);
			Dialog.pending = true;
			break;
		case 4:
			canvas.projectiles[0].visible = false;
			GameCanvas.cameraMaxX = 240;
			canvas.setPlayerPosition(32, 512);
			break;
		case 5:
		case 6:
		case 7:
		case 24:
		case 30:
			canvas.projectiles[0].visible = false;
			break;
		case 23:
			canvas.actors[1].visible = false;
			break;
		default:
			break;
		}
		// drawGame fades out every level but 0, 1 and 2, whose cutscenes end here.
		if (GameCanvas.level <= 2) {
			canvas.setGameState((byte) 0);
			canvas.endEvent();
		} else {
			canvas.fadingOut = true;
		}
		step = GameCanvas.level == 0 ? 0 : -1;
		timer = 0;
		GameCanvas.refreshData();
	}
}
