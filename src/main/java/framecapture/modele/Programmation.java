package framecapture.modele;

import java.util.Calendar;

/**
 * One recording schedule: a daily time window and the number of images per second recorded in it
 * (the week days it applies to are kept by ProgLect)
 */
public class Programmation {

    private int debut;
    private int fin;
    private int nbreImagesSeconde;

    /**
     * @param debut start of the window, in minutes after midnight
     * @param fin end of the window, in minutes after midnight (before debut: the window ends the next day)
     * @param nbreImagesSeconde images per second to record in the window
     */
    public Programmation(int debut, int fin, int nbreImagesSeconde) {
        this.debut = debut;
        this.fin = fin;
        this.nbreImagesSeconde = nbreImagesSeconde;
    }

    /**
     * @return true when the current time of day is inside this schedule's window
     */
    public boolean estMaintenant() {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        if (debut <= fin) {
            return minute >= debut && minute < fin;
        }
        return minute >= debut || minute < fin;
    }

    public int getNbreImagesSeconde() {
        return nbreImagesSeconde;
    }

    @Override
    public String toString() {
        return String.format("%02d:%02d - %02d:%02d, %d im/s", debut / 60, debut % 60, fin / 60, fin % 60, nbreImagesSeconde);
    }
}
