package game.sprites;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * One entry per content string, each with the icon. A selection goes to the canvas, which reads
 * entry 0 as the way to the main menu and any other as the way back to the game.
 */
public class PopupMenu extends List {

    public PopupMenu(GameMidlet app, String title, String[] content, Image icon) {
        super(title, List.IMPLICIT);
        for (int i = 0; i < content.length; ++i) {
            append(content[i], icon);
        }
        setCommandListener(app.canvas);
    }
}
