package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A trigger of a level (kind 0, from triggerData: a switch drawn as frame frame of /trigger.png,
 * frames of its size) or an area trigger (kind 100, from areaTriggerData, not drawn). It starts
 * inactive: GameCanvas.checkTriggers fires its event once it comes into view.
 */
public final class Trigger extends Sprite {
	private static Image image;
	boolean enabled = true;
	int frame;
	int[] frameRange = { 0, 0 };
	int state;
	byte toggled;
	private int kind;

	public Trigger(int index, int kind) {
		this.kind = kind;
		int[] row = (kind == 0 ? GameData.triggerData : GameData.areaTriggerData)[index];
		width = row[2];
		height = row[3];
		posX = row[0] + width / 2;
		posY = row[1] + height;
		visible = true;
		if (kind == 0) {
			frameRange = new int[] { row[5], row[6] };
			frame = row[5];
		}
	}

	public void draw(Graphics graphics) {
		if (kind == 0) {
			if (image == null) {
				image = GameData.loadImage("trigger");
			}
			Render.drawRegion(graphics, frame * width, 0, width, height, posX - width / 2 - canvas.cameraX,
					posY - height - canvas.cameraY, 0, image);
		}
	}
}
