package framecapture.gui;

import javax.media.MediaLocator;
import javax.swing.JList;

/**
 * Playlist of the media player: the media files to play
 */
public class PlayerList extends JList<MediaLocator> {
}
