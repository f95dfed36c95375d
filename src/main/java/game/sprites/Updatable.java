/*
 * SpriteManager calls update() on each added Updatable, then its owner, every frame.
 */
package game.sprites;

public interface Updatable {

    public void update();
}
