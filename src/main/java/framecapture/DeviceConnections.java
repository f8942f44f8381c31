/*
 * Keeps one shared microphone and one shared camera capture chain for the whole program, using JMF
 * (javax.media) data sources and players held in static fields. Before any device is opened,
 * showDeviceForFirstTime makes sure dvt holds device settings, taken from Main's configuration or
 * from a DeviceSelectorTool dialog. The open methods then create a data source from the chosen
 * locator with up to ten tries, wrap it in a cloneable source and start a player on it. Consumers
 * ask for clones of those sources, so several readers can share one device. disconnectAll tears
 * everything down and nulls the sources, so the next start opens the devices again.
 */
package framecapture;

import framecapture.gui.DeviceSelectorTool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.Manager;
import javax.media.Player;
import javax.media.protocol.DataSource;
import javax.media.protocol.SourceCloneable;

import tools.GlobalFunctions;

/**
 * There are no instances: every field and method is static, and nearly every method is
 * synchronized on DeviceConnections.class, so calls from different threads run one at a time.
 */
public class DeviceConnections{

    

   //mutex and class locker 
    private static Class classlock=DeviceConnections.class;

    //gestion de micro et web cam

    private static DataSource vidCDS=null;
    /**
     * Together with vidCDS above, these are the cloneable wrappers that clones are taken from;
     * null until a device is opened, and set back to null by disconnectAll.
     */
    private static DataSource audCDS=null;

    /**
     * Device settings (enabled flags, formats, locators); null means setup has not happened yet,
     * which showDeviceForFirstTime tests before deciding what to show or load.
     */
    private static DeviceSelectorTool dvt=null;

    //player audio video
    private static Player vidPl=null;
    /**
     * Each player is fed by a shared cloneable source itself rather than by a clone; vidPl is
     * built in showDvtForVideo, startVideo and refresh, and audioPl in startAudio.
     */
    private static Player audioPl=null;

    //getters and setters
    public synchronized static DataSource getVidCDS(){
        return vidCDS;
    }

    public synchronized static void setVidCDS(DataSource aVidCDS){
        vidCDS=aVidCDS;
    }

    /**
     *
     * @return audcds
     */
    public synchronized static DataSource getAudCDS(){
        return audCDS;
    }

    public synchronized static void setAudCDS(DataSource aAudCDS){
        audCDS=aAudCDS;
    }

    /**
     *
     * @return the device selector tool
     */
    public static DeviceSelectorTool getDvt(){
        return dvt;
    }

    /**
     *
     * @param aDvt device selector tool
     * Sets the first device selector tool
     */
    public synchronized static void setDvt(DeviceSelectorTool aDvt){
        dvt=aDvt;
    }

    /**
     *
     * @return videoPlayer
     */
        public synchronized static Player getVidPl(){
            return vidPl;
        }

        /**
         *
         * @param aVidPl videPlayer
         */
        public synchronized static void setVidPl(Player aVidPl){
            vidPl=aVidPl;
        }

        /**
         *
         * @return the audio player
         */
        public static Player getAudioPl() {
            return audioPl;
        }

        /**
         *
         * @param aAudioPlayer audioPlayer
         */
        public static void setAudioPl(Player aAudioPlayer) {
            DeviceConnections.audioPl = aAudioPlayer;
        }

        

        /**
         * Returns 0 when neither device is enabled, when audio is disabled, when the microphone is
         * already open, or when it opens now; returns -1 only when all ten tries throw.
         */
        public synchronized static int showDvtForAudio(){
            int ret=0;
            // classlock is the same DeviceConnections.class object that the synchronized modifier
            // already locks, so this block re-enters the monitor the thread already holds.
            synchronized(classlock){
                    // Fills dvt before its flags are read below; on first use this may show the
                    // selector dialog.
                    showDeviceForFirstTime();


                if( !getDvt().isAudioEnabled() && !getDvt().isVideoEnabled() ){
                    return 0;
                }

                // The microphone is opened only once; when audCDS already exists the block is
                // skipped and the method returns 0.
                if(getDvt().isAudioEnabled()&& getAudCDS()==null){

                    //audio enabled
                    GlobalFunctions.p("---Audio locator----- ");

                    DataSource ds=null;

                    //audio capturing

                    for(int i=0;i<10;i++){//max 10 fois

                        GlobalFunctions.p("---try to capture audio locator:"+getDvt().getAudioLocator());

                        try{

                            // A source made on an earlier try is kept unless it reports no
                            // locator, so a failed connect is retried on the same object.
                            if(ds==null || ds.getLocator()==null)
                                ds=Manager.createDataSource(getDvt().getAudioLocator());

                            //start microphone
                            ds.connect();


                            //creation du datasource cloneable
                            if(getAudCDS()==null && ds!=null){
                                // The wrapper is created only if no other path has set audCDS
                                // meanwhile, and it is connected as well, not only the raw source.
                                setAudCDS(Manager.createCloneableDataSource(ds));

                                getAudCDS().connect();
                            }

                             // Leaves on the first try that gets through without an exception,
                             // with ret still 0.
                             return ret;

                         }//try

                        catch(Exception ex){
                           ex.printStackTrace();
                            try {
                                // One second between tries, so ten failing tries take about ten
                                // seconds while holding the class lock.
                                Thread.currentThread().sleep(1000);
                            } catch (InterruptedException ex1) {
                                Logger.getLogger(DeviceConnections.class.getName()).log(Level.SEVERE, null, ex1);
                            }
                            // Only the last try (i equals 9) lowers ret to -1; earlier failures
                            // try to bring up the small screen and loop again.
                            if(i==9){
                                ret--;
                                GlobalFunctions.p("Impossible d'initialiser le peripherique Audio");
                            }
                            else{
                              startSmallScreenOnPrinframe();
                            }
                            
                        }//catch
                    }//for


                }
            }

            return ret;
        }


        /**
         * Shows the selector, creating it with Main's frame as owner if needed, then copies every
         * choice into Main's configuration and saves it. The values are read as soon as setVisible
         * returns.
         */
        public static final synchronized void showAndConfigureDvt(){
              if(getDvt()==null)
                 setDvt(new DeviceSelectorTool(Main.getPrinframe(),true));
              getDvt().setLocationRelativeTo(null);
               getDvt().setVisible(true);

              
           Main.getConf().setIsAudioEnabled(getDvt().isAudioEnabled());
           Main.getConf().setIsVideoEnabled(getDvt().isVideoEnabled());
           Main.getConf().setAudioFormat(getDvt().getAudioFormat());
           Main.getConf().setVideoFormat(getDvt().getVideoFormat());
           Main.getConf().setAudioMediaLocator(getDvt().getAudioLocator());
           Main.getConf().setVideoMediaLocator(getDvt().getVideoLocator());

           // Marks audio/video setup as done before saving, which loadDVTConfig checks at
           // start-up.
           Main.getConf().setInitAudioVideoConfig(true);

                GlobalFunctions.SaveConfigurations(Main.getConf());
        }

        /**
         * A null audio flag in the configuration means no stored setup. In that case, at start-up
         * with setup already marked done, a blank selector is created and nothing is shown;
         * otherwise a detection window opens. With a stored flag, the formats, locators and flags
         * are copied into a new selector that is not shown.
         */
        public static final synchronized void loadDVTConfig(boolean luncheAtStart){
            if(Main.getConf().getIsAudioEnabled()==null){

                //lance une interface de detection

                if(luncheAtStart && Main.getConf().isInitAudioVideoConfig()==true){
                    try{
                        setDvt(new DeviceSelectorTool(Main.getPrinframe(),true));
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }
                    return;
                }
                // The two window listeners and the validate button below all lead to
                // showDeviceForFirstTime, so closing the detection window or confirming it both go
                // on to the device setup.
                GlobalFunctions.showDetectCaptureDeviceWindow();
                GlobalFunctions.jmfDevice.addWindowListener(new WindowAdapter(){

                    public void windowClosed(WindowEvent evt){
                        showDeviceForFirstTime();
                    }

                    public void windowClosing(WindowEvent evt){
                        showDeviceForFirstTime();
                    }

                });
                GlobalFunctions.jmfDevice.getBtnValidate().addActionListener(new ActionListener(){
                    public void actionPerformed(ActionEvent e) {
                        showDeviceForFirstTime();
                    }

                });


                return;
            }

            //load data from files
                  try{
                      // Each load replaces dvt with a new selector, dropping any earlier one.
                      setDvt(new DeviceSelectorTool(Main.getPrinframe(),true));
                      getDvt().setAudioFormat(Main.getConf().getAudioFormat());
                      getDvt().setVideoFormat(Main.getConf().getVideoFormat());
                      getDvt().setAudioLocator(Main.getConf().getAudioMediaLocator());
                      getDvt().setVideoLocator(Main.getConf().getVideoMediaLocator());
                      getDvt().setAudioEnabled(Main.getConf().getIsAudioEnabled());
                      getDvt().setVideoEnabled(Main.getConf().getIsVideoEnabled());

                }catch(Exception ex){
                    GlobalFunctions.p("Unable to load device selector tool");
                    ex.printStackTrace();
                    // If the selector cannot be built or filled, falls back to the first-time
                    // setup path.
                    showDeviceForFirstTime();
                }
        }

        /**
         * Does nothing once dvt is set. With no dvt and no stored flags it shows the selector and
         * saves the choices; with any stored flag it loads the configuration silently through
         * loadDVTConfig.
         */
        private synchronized static void showDeviceForFirstTime(){

              // The init flag is set on every call, before the branches, even when dvt is already
              // present.
              Main.getConf().setInitAudioVideoConfig(true);
                synchronized(classlock){
                  if(getDvt()==null && Main.getConf().getIsAudioEnabled()==null && Main.getConf().getIsVideoEnabled()==null){
                                     showAndConfigureDvt();

                  }
                  else if(getDvt()==null && (Main.getConf().getIsAudioEnabled()!=null || Main.getConf().getIsVideoEnabled()!=null)){

                                   // false keeps loadDVTConfig off its start-up shortcut, so
                                   // stored values are used or the detection window is shown.
                                   loadDVTConfig(false);
                                   GlobalFunctions.p("audioa format "+Main.getConf().getAudioFormat()+" video format "+Main.getConf().getVideoFormat()+" audio locator: "+Main.getConf().getAudioMediaLocator()+
                                           " video locator "+Main.getConf().getVideoMediaLocator()+"audio enabled "+Main.getConf().getIsAudioEnabled()+" video enabled "+Main.getConf().getIsVideoEnabled());
                  }

                  else if(getDvt()== null){
                      setDvt(new DeviceSelectorTool(Main.getPrinframe(),true));
                      getDvt().setLocationRelativeTo(null);
                      getDvt().setVisible(true);
                      
                  }
            }

        }

        /**
         * Uses the same results as showDvtForAudio: 0 normally and -1 after ten failed tries. When
         * the camera is already open, the existing source is reconnected and restarted and vidPl
         * is replaced by a new player, instead of opening the device again.
         */
        public synchronized static int showDvtForVideo(){
            int ret=0;
            synchronized(classlock){
               showDeviceForFirstTime();

                   
                // dvt is read directly; showDeviceForFirstTime just above is what fills it.
                if( dvt.isVideoEnabled() && getVidCDS()==null){

                     //video enabled
                    DataSource ds=null;

                    //video capturing

                    for(int i=0;i<10;i++){//max 10 fois

                        try{
                                // The raw source is made from the locator on the first try only
                                // and reused on later tries.
                                if(ds==null){

                                        ds=Manager.createDataSource(getDvt().getVideoLocator());
                                }


                                //start web cam
                                ds.connect();

                                 // The raw source is started before it is wrapped; the cloneable
                                 // wrapper then feeds a realized player, which is started at once.
                                 ds.start();


                                 GlobalFunctions.p("arriver");

                                 //creation du datasource cloneable
                                setVidCDS(Manager.createCloneableDataSource(ds));


                                 //creation du player video
                                vidPl=Manager.createRealizedPlayer(getVidCDS());

                                vidPl.start();


                                //creation de la small screen si ce n'a ete deja fait
                                startSmallScreenOnPrinframe();
                                // The first full success leaves the loop with ret still 0.
                                break;




                         }//try

                        catch(Exception ex){
                           ex.printStackTrace();
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ex1) {
                                Logger.getLogger(DeviceConnections.class.getName()).log(Level.SEVERE, null, ex1);
                            }
                            // After ten throwing tries ret becomes -1, and vidCDS stays null.
                            if(i==9){
                                ret--;
                                GlobalFunctions.p("Imposible d'initialiser le peripherique Video");
                            }
                        }//catch
                    }//for


                    
                }
                else if( dvt.isVideoEnabled() && getVidCDS()!=null){
                    // Connect, start and the player rebuild each have their own try, so a failure
                    // in one step does not skip the others.
                    try{
                          getVidCDS().connect();
                    }
                    catch(Exception e){
                      e.printStackTrace();
                    }
                    try{
                       getVidCDS().start();
                       }
                    catch(Exception e){
                      e.printStackTrace();
                    }
                     try{
                        //changement du flux video
                          vidPl=Manager.createRealizedPlayer(getVidCDS());
                          vidPl.start();

                    }
                    catch(Exception ex){

                        ex.printStackTrace();

                    }
                    GlobalFunctions.p("Videio reinitialised and restarted");
                }//else if enabled && get!=null

             }//synchronized

                return ret;
        }//show

        /**
         * Opens audio, then video, and adds the two results, so the sum runs from 0 (both fine or
         * not needed) to -2 (both failed). Audio runs first, so its call to showDeviceForFirstTime
         * is the one that may show the dialog.
         */
        public synchronized static int show(){//ouverture de toute les sources possibles


            return (DeviceConnections.showDvtForAudio())+(DeviceConnections.showDvtForVideo());

        }

        
        /**
         * Returns a new clone of the shared microphone source, or null if none is open; the cast
         * holds because audCDS comes from Manager.createCloneableDataSource.
         */
        private synchronized static DataSource getAudioClone(){
            if(getAudCDS()!=null)
                return ((SourceCloneable)getAudCDS()).createClone();
            return null;
        }

        
        /**
         * Opens the microphone through startAudio when needed; null means no microphone could be
         * opened.
         */
        public synchronized static DataSource getAudioCloneInit(){
            if(getAudCDS()!=null)
                return ((SourceCloneable)getAudCDS()).createClone();
            startAudio();
            if(getAudCDS()==null)//no microphone
                return null;
            return ((SourceCloneable)getAudCDS()).createClone();
           
        }

        /**
         * With the camera already open, the small screen is started before the clone is made.
         * Otherwise show() opens both audio and video before vidCDS is checked again.
         */
        public synchronized static DataSource getVideoCloneInit(){
            if(getVidCDS()!=null){
                DeviceConnections.startSmallScreenOnPrinframe();
                return ((SourceCloneable)getVidCDS()).createClone();
            }
            DeviceConnections.show();
            if(getVidCDS()==null)//no camera
                return null;
           return ((SourceCloneable)getVidCDS()).createClone();

        }
  

        /**
         * Never opens the device itself: returns null until another call has created vidCDS.
         */
        public synchronized static DataSource getVideoClone(){//ne demarre que si le flux a ete cree
            if(getVidCDS()!=null){
                DeviceConnections.startSmallScreenOnPrinframe();
                return ((SourceCloneable)getVidCDS()).createClone();
            }
            return null;

        }

        /**
         * Adds the preview screen to Main's frame only when at least one device is open, the frame
         * exists and the screen is not started yet, so repeated calls do not add it twice. Errors
         * from addScreen are printed and ignored.
         */
        private synchronized static void startSmallScreenOnPrinframe(){
             if((audCDS!=null || vidCDS!=null) && (!(Main.getPrinframe()==null)) && (!(Main.getPrinframe().getSmallScreenOfMe().isStarted()))){
                  try{
                                Main.getPrinframe().getSmallScreenOfMe().addScreen();
                        }
                  catch(Exception e){
                        e.printStackTrace();
                  }
            }
        }

        /**
         * Audio before video; each reuses an existing source or opens the device when there is
         * none.
         */
        public synchronized static void startAll(){

            //demarrage de la capture video & audio
            startAudio();
              startVideo();


        }

        public synchronized static void pausAll(){

            stopVideo();
            stopAudio();

        }

        /**
         * Releases in this order: the video player is stopped and deallocated, the audio player is
         * closed (or deallocated if close throws), then the sources are stopped and disconnected
         * and both source fields are set to null. The outer catch takes any Throwable, so the
         * caller never sees an error.
         */
        public synchronized static void disconnectAll(){

            try{
                try{
                    if (vidPl!=null)
                        vidPl.stop();
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
                try{
                    if (vidPl!=null)
                  vidPl.deallocate();
                }
                catch(Exception ex){
                   ex.printStackTrace();
                }
                // vidPl is nulled even if stop or deallocate threw, so the next start builds a
                // fresh player.
                vidPl=null;
                try{
                    stopAudio();
                        if(audioPl!=null)
                            audioPl.close();
                        }
                        catch(Exception ex){
                            try{
                                stopAudio();
                                if(audioPl!=null)
                                     audioPl.deallocate();
                            }
                            catch(Exception e){
                             e.printStackTrace();
                            }
                            ex.printStackTrace();
                        }
                        audioPl=null;

                        try{
                            stopAll();
                            disconnectAudio();
                            disconnectVideo();

                        }
                        catch(Exception ex){
                            ex.printStackTrace();
                        }

                        // These disconnect calls are not in an inner try, so an exception here
                        // goes to the outer catch and skips the two null assignments below.
                        if(getAudCDS()!=null)
                            getAudCDS().disconnect();
                        if(getVidCDS()!=null)
                            getVidCDS().disconnect();
                        
                        setAudCDS(null);
                        setVidCDS(null);
            }
            catch(Throwable ex){
                ex.printStackTrace();
            }
        }
        /**
         * Reconnects the existing microphone source, or opens it through showDvtForAudio if there
         * is none. It then builds the audio player once and makes sure it is started.
         */
        public synchronized static void startAudio(){
            try{
                    
                    if(getAudCDS()!=null){
                        getAudCDS().connect();
                       GlobalFunctions.p("audioCDS!=null, audio started");
                    }
                    else
                        showDvtForAudio();
                  

                    //audio player
                   try{
                       if(audioPl==null){
                           
                            // The player is built from the shared cloneable source itself, not
                            // from a clone.
                            audioPl=Manager.createRealizedPlayer(getAudCDS());
                             
                            // start is called again every 200 ms until the player reports Started,
                            // at most 50 times: 50 × 200 ms is the 10 seconds noted.
                            for(int tries=0;audioPl.getState()!=audioPl.Started && tries<50;tries++){//10 seconds at most
                                    audioPl.start();
                                    Thread.sleep(200);
                                }
                            GlobalFunctions.p("audio pl created");

                       }

                       else{
                           GlobalFunctions.p("audio pl!=null");
                           // An existing player that is not started goes through the same bounded
                           // retry loop; a running one is left alone.
                           if(audioPl.getState()!=audioPl.Started){

                            

                               for(int tries=0;audioPl.getState()!=audioPl.Started && tries<50;tries++){//10 seconds at most
                                    audioPl.start();
                                    Thread.sleep(200);
                                }

                               GlobalFunctions.p("audio pl!=null && !started, starting");
                              

                           }




                       }


                   }
                   catch(Exception e){
                         e.printStackTrace();
                   }

              }
                catch(Exception e){
                    e.printStackTrace();
                }
                
                
        }


        /**
         * Reconnects and starts an existing camera source, then reuses vidPl or builds one; with
         * no source it falls back to showDvtForVideo, which opens the camera.
         */
        public synchronized static void startVideo(){//live video capture

            try{
                     // j counts connect tries down from 10; a success sets it to -10 to leave the
                     // while loop at once, so there are at most ten attempts.
                     int j=10;
                    if(getVidCDS()!=null){                     
                        while(j>0){
                            try{
                                    getVidCDS().connect();
                                j=-10;
                                  
                            }
                            catch(Exception e){
                                e.printStackTrace();
                                j--;
                            }
                         }
                    
                            // The source is started whether or not a connect succeeded; an
                            // exception here goes to the outer catch and skips the player code.
                            getVidCDS().start();

                try{
                    if(vidPl!=null){

                                    // An existing player is started if needed and then polled once
                                    // a second, up to ten times, for Started. The method returns
                                    // after that whatever the state, so a new player is built only
                                    // when vidPl is null.
                                    if(vidPl.getState()!=vidPl.Started)
                                         vidPl.start();
                                
                                    for(int o=0;o<10;o++){
                                        if(vidPl.getState()==vidPl.Started){
                                            break;
                                        }
                                        GlobalFunctions.p("waiting for video player to be lunched 1 sec");
                                    Thread.sleep(1000);
                                    }

                                 if(vidPl.getState()!=vidPl.Started)
                                     GlobalFunctions.p("video not player lunched");
                                 else
                                     GlobalFunctions.p("video player lunched");
                                    return;
                        }

                       

                    // Reached only when no video player exists yet.
                    vidPl=Manager.createRealizedPlayer(getVidCDS());
                    vidPl.start();
                        
                   }
                   catch(Exception e){
                        e.printStackTrace();
                   }
                    
                    }
                    else
                        showDvtForVideo();
                }
                catch(Exception e){
                    e.printStackTrace();
                }


        }


        public synchronized static void stopAudio(){
        }

        

        /**
         * Stops the shared camera source but keeps it connected and keeps vidPl, so startVideo can
         * restart it.
         */
        public synchronized static void stopVideo(){
            try{
                
                    if(getVidCDS()!=null){
                          getVidCDS().stop();
                    }
            }
                catch(Exception e){
                    e.printStackTrace();
                }
        }

        /**
         * Disconnect errors are printed and swallowed, so callers such as disconnectAll go on.
         */
        public synchronized static void disconnectAudio(){
            try{

                    if(getAudCDS()!=null)
                        getAudCDS().disconnect();
            }
                catch(Exception e){
                    e.printStackTrace();
                }
        }



        public synchronized static void disconnectVideo(){
            try{

                    if(getVidCDS()!=null){

                        getVidCDS().disconnect();
                   }
            }
                catch(Exception e){
                    e.printStackTrace();
                }
        }

        /**
         * Audio first, then video; disconnectAll runs this before disconnecting the sources.
         */
        public synchronized static void stopAll(){

            stopAudio();
            stopVideo();
        }

        /**
         * Runs startAudio again and reopens the camera from scratch. It returns 0, -1 or -2, one
         * step down for each device whose ten tries all throw. Unlike showDvtForVideo it does not
         * call showDeviceForFirstTime, so dvt must already be set.
         */
        public synchronized static int refresh(){
                         int ret=0;

                         if(dvt.isAudioEnabled()){

                                DataSource ds=null;

                                //audio capturing

                                for(int i=0;i<10;i++){//max 10 fois
                                    try{

                                         if(ds!=null && ds.getLocator()==null){ }
                                          if(dvt.isAudioEnabled())
                                            startAudio();

                                         // startAudio prints its own exceptions instead of
                                         // throwing them, so this loop normally leaves on its
                                         // first pass.
                                         break;



                                     }//try

                                    catch(Exception ex){
                                       ex.printStackTrace();
                                       try {
                                           Thread.sleep(1000);
                                       } catch (InterruptedException ex1) {
                                           Logger.getLogger(DeviceConnections.class.getName()).log(Level.SEVERE, null, ex1);
                                       }
                                       if(i==9){
                                           ret--;
                                           GlobalFunctions.p("Impossible d'initialiser le peripherique Audio");
                                       }
                                       else{
                                          startSmallScreenOnPrinframe();
                                       }
                                    }//catch
                                     
                                }//for

                         }
                        //video part
                    if(DeviceConnections.getDvt().isVideoEnabled()){//video enabled
                            //the camera and player of an earlier start are released first
                            disconnectVideo();
                            // The old player is closed before a new one is built below; vidCDS is
                            // disconnected but keeps its value until a new wrapper replaces it.
                            if(vidPl!=null)
                                vidPl.close();

                            DataSource ds=null;

                            //video capturing

                            for(int i=0;i<10;i++){//max 10 fois
                                try{
                                         if(ds==null){

                                            // As in showDvtForVideo, the raw source is made on the
                                            // first try only and reused afterwards.
                                            ds=Manager.createDataSource(DeviceConnections.getDvt().getVideoLocator());
                                         }


                                         //start web cam
                                         ds.connect();

                                         ds.start();


                                         GlobalFunctions.p("arriver");

                                         //creation du datasource cloneable
                                        DeviceConnections.setVidCDS(Manager.createCloneableDataSource(ds));


                                         //creation du player video
                                        vidPl=Manager.createRealizedPlayer(DeviceConnections.getVidCDS());

                                        vidPl.start();

                                         // The first full success leaves the loop, so ret keeps
                                         // only the audio result.
                                         break;




                                 }//try

                                catch(Exception ex){
                                   ex.printStackTrace();
                                   try {
                                       Thread.sleep(1000);
                                   } catch (InterruptedException ex1) {
                                       Logger.getLogger(DeviceConnections.class.getName()).log(Level.SEVERE, null, ex1);
                                   }
                                    catch (IllegalMonitorStateException im) {
                                       im.printStackTrace();
                                   }
                                   // Ten failed video tries lower ret by one more, separately from
                                   // any audio failure.
                                   if(i==9){
                                       ret--;
                                       GlobalFunctions.p("Imposible d'initialiser le peripherique Video");
                                   }
                                }//catch
                            }//for


                        }//end if

                   

                    return ret;
        }
}
