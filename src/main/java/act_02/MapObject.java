package act_02;

import javax.microedition.lcdui.Graphics;

/**
 * An object placed on a level: kind 2 items (itemData), 3 back objects (backObjectData), 6
 * trigger objects (triggerObjectData). It draws the top left width x height of its sprite image,
 * standing on posY.
 */
public final class MapObject extends Sprite {
	private int spriteId;

	public MapObject(int index, int kind) {
		int[] row = (kind == 2 ? GameData.itemData : kind == 3 ? GameData.backObjectData
				: GameData.triggerObjectData)[index];
		posX = row[0];
		posY = row[1];
		spriteId = row[2];
		width = row[3];
		height = row[4];
		active = true;
		visible = true;
	}

	public void draw(Graphics graphics) {
		Render.drawRegion(graphics, 0, 0, width, height, posX - width / 2 - canvas.cameraX,
				posY - height - canvas.cameraY, 0, canvas.spriteImages[spriteId]);
	}
}
