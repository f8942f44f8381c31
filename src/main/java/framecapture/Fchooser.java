package framecapture;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileSystemView;

import tools.GlobalFunctions;

/**
 * Asks the user to choose a file or a folder
 */
public class Fchooser {

    private String filtername=""; // string the name of the filter expect
    private String filterext="";
    private String approuvetext=""; //the name approve bouton
    private String titletext="";
    private File falert=null; //the file or directory selected
    private JFileChooser d=null;
    private int result=(-1);
    /**
     * Any other value keeps the JFileChooser default, FILES_ONLY.
     */
    int mode=0; //0=file1=folder 2=both
    private File[] falerttable=new File[0];

    
  
    /**
     * Shows the dialog from inside the constructor and blocks until the user approves with a file
     * or cancels. On cancel getResult is -1 and getFalert is null; on approval getResult is
     * JFileChooser.APPROVE_OPTION, which is 0. getfalerttable stays empty with this constructor.
     */
    public Fchooser(String ap,String filtn,String filte,String title,int mode){
    
          
           this.approuvetext=ap;
           this.filtername=filtn;
           this.filterext=filte;
           this.titletext=title;
           this.mode=mode;
       
           d=new JFileChooser();
           
           //create a fure dialog to give the choice of the file of folder
           JFileChooser fchooser=d; //the chooser shown is the one getD returns
           
           fchooser.setDialogTitle(title);
           //see file as view for un-recognised file
           fchooser.setFileSystemView(FileSystemView.getFileSystemView()); //see the file as the file looks like FileSystemView
           
           // FileNameExtensionFilter rejects a null or empty extension, so no filter is set in
           // that case. Extensions are given without the dot, for example "png".
           if((filte!=null)&&(!filte.isEmpty())) {
            FileNameExtensionFilter filter=new FileNameExtensionFilter(filtn,filte);
            fchooser.setFileFilter(filter);
           }
           fchooser.updateUI();
           
           
           if(mode==0){ //chond files
                fchooser.setFileSelectionMode(javax.swing.JFileChooser.FILES_ONLY);
           }
           if(mode==1){
               fchooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
           }
           if(mode==2){
               fchooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
           }

           fchooser.setDialogType(JFileChooser.OPEN_DIALOG);
           fchooser.setApproveButtonText(ap);
            


           // JFileChooser.ERROR_OPTION is also -1, so that result reopens the dialog instead of
           // leaving. An approval with no selected file reopens it too.
           while((falert==null)||(result==-1))
            {
            
                 result=fchooser.showOpenDialog(null);


                if(result==JFileChooser.CANCEL_OPTION) //cancel option
                {
                    result=-1;
                    falert=null;
                    return;
                }
             
                falert=fchooser.getSelectedFile();


           }


          try{

                // Only logs the choice; an exception from toURL is caught here.
                GlobalFunctions.p("la valeur de pfile est"+falert.toURL());

                }
                catch(Exception e){
                        GlobalFunctions.p("oups! got an exception in Fchooser. Message:"+e.getMessage());
                        
                    }
                }

    /**
     * Same flow as the first constructor, plus multi-selection: with lectManyFiles true,
     * getfalerttable holds every chosen file. The loop still ends only once getSelectedFile
     * returns non-null.
     */
    public Fchooser(String ap,String filtn,String filte,String title,int mde,boolean lectManyFiles){


           this.approuvetext=ap;
           this.filtername=filtn;
           this.filterext=filte;
           this.titletext=title;
           this.mode=mde;

           d=new JFileChooser();

           //create a fure dialog to give the choice of the file of folder
           JFileChooser fchooser=d; //the chooser shown is the one getD returns

           fchooser.updateUI();


           fchooser.setDialogTitle(title);
           //see file as view for un-recognised file

           fchooser.setMultiSelectionEnabled(lectManyFiles);

           fchooser.setFileSystemView(FileSystemView.getFileSystemView()); //see the file as the file looks like FileSystemView

           if((filte!=null)&&(!filte.isEmpty())) {
               FileNameExtensionFilter filter=new FileNameExtensionFilter(filtn,filte);


               fchooser.setFileFilter(filter);

            }

           mode=mde;

           if(mode==0){ //chond files
               fchooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
           }
           if(mode==1){
               fchooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
           }
           if(mode==2){
               fchooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
           }



           fchooser.setDialogType(JFileChooser.OPEN_DIALOG);
           fchooser.setApproveButtonText(ap);



           while((falert==null)||(result==-1))
            {

                 result=fchooser.showOpenDialog(null);


                if(result==JFileChooser.CANCEL_OPTION) //cancel option
                {
                    result=-1;
                    falert=null;
                    return;
                }

                try {
                falert=fchooser.getSelectedFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    falerttable=fchooser.getSelectedFiles();
                } catch (Exception e) {
                    e.printStackTrace();
                }


           }

          
                                try{

                GlobalFunctions.p("la valeur de pfile est"+falert.toURL());

                }
                catch(Exception e){
                        GlobalFunctions.p("oups! got an exception");
                        e.printStackTrace();
                        
                    }
                
                }

    /**
     * Takes several extensions for a single filter.
     */
    public Fchooser(String ap,String filtn,String[] filte,String title,int mde,boolean lectManyFiles){


           this.approuvetext=ap;
           this.filtername=filtn;
           this.titletext=title;
           this.mode=mde;

           d=new JFileChooser();

           //create a fure dialog to give the choice of the file of folder
           JFileChooser fchooser=d; //the chooser shown is the one getD returns

           fchooser.updateUI();


           fchooser.setDialogTitle(title);
           //see file as view for un-recognised file

           fchooser.setMultiSelectionEnabled(lectManyFiles);

           fchooser.setFileSystemView(FileSystemView.getFileSystemView()); //see the file as the file looks like FileSystemView

            // The filter is set unconditionally here, so a null or empty extension array makes the
            // FileNameExtensionFilter constructor throw before the dialog opens.
            FileNameExtensionFilter filter=new FileNameExtensionFilter(filtn,filte);
            fchooser.setFileFilter(filter);

           mode=mde;

           if(mode==0){ //chond files
               fchooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
           }
           if(mode==1){
               fchooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
           }
           if(mode==2){
               fchooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
           }



           fchooser.setDialogType(JFileChooser.OPEN_DIALOG);
           fchooser.setApproveButtonText(ap);



           while((falert==null)||(result==-1))
            {

                 result=fchooser.showOpenDialog(null);


                if(result==JFileChooser.CANCEL_OPTION) //cancel option
                {
                    result=-1;
                    falert=null;
                    return;
                }

                try {
                falert=fchooser.getSelectedFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    falerttable=fchooser.getSelectedFiles();
                } catch (Exception e) {
                    e.printStackTrace();
                }


           }


                                try{

                GlobalFunctions.p("la valeur de pfile est"+falert.toURL());

                }
                catch(Exception e){
                        GlobalFunctions.p("oups! got an exception");
                        e.printStackTrace();

                    }



                }
      

    
    /**
     *
     * @return the selected file
     */
    public File getFalert() {
        return falert;
    }

    public File[] getfalerttable(){
        return falerttable;
    }
    /**
     *
     * @return result
     */
    public int getResult() {
        return result;
    }

    /**
     * The chooser keeps its state after the dialog closes, so it still reflects the last choice.
     */
    public JFileChooser getD(){
        return d;
    }

}
