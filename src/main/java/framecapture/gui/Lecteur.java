/*
 * Opens a player window holding one VideoScreen on a white background, titled with the player menu
 * text before the frame's own title, centred on screen.
 */
package framecapture.gui;

import framecapture.InterfaceModif.FCFrame;

import java.awt.Color;

import tools.GlobalFunctions;

/**
 * Media player window: a player screen with its control bar
 */
public class Lecteur extends FCFrame {

    public Lecteur() {
        setTitle(GlobalFunctions.getAppBundle().getString("Prinframe.jMenuItem18.text") + "-" + getTitle());
        VideoScreen vsc = new VideoScreen(null, "");
        vsc.setBackground(Color.WHITE);
        getContentPane().add(vsc);
        pack();
        setLocationRelativeTo(null);
    }
}
