package framecapture;

import java.io.IOException;

import javax.media.CannotRealizeException;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoDataSourceException;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.protocol.DataSource;

import tools.GlobalFunctions;

public class Test {

public static void main(String args[]) throws IOException, NoDataSourceException, InterruptedException, NoPlayerException, CannotRealizeException {
            DataSource trasmitaudioDataSource = null;
      trasmitaudioDataSource=Manager.createDataSource(new MediaLocator("javasound://"));
                            
                                
                            trasmitaudioDataSource.connect();
                            // If the locator is still null after connecting, the code waits 200
                            // ms, connects once more and logs the locator.
                            if (trasmitaudioDataSource.getLocator() == null) {
                                Thread.currentThread().sleep(200);
                                trasmitaudioDataSource.connect();
                                GlobalFunctions.p("transmitter audio ds was null in tranmision manager" + trasmitaudioDataSource.getLocator());
                            }
                       Player pl=javax.media.Manager.createRealizedPlayer(trasmitaudioDataSource);
                            pl.getGainControl().setLevel((float) 0.5);
                            // Calls start repeatedly until the player reports the Started state.
                            while (pl.getState()!=pl.Started){pl.start();}

}

}
