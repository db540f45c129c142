import BreezyGUI.GBDialog;

import java.awt.Button;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

//=========================== class AboutDialog ============================

// This class is used to display information about Timer

public class AboutDialog extends GBDialog implements KeyListener
{
   /**
    * The OK button sits on grid row 16, between the blank labels on rows 15 and 17, so blank space
    * frames it below the text.
    */
   private Button btnOK = addButton("OK", 16, 1, 1, 1);
   	   
   //The string information in this dialog including current revision level 
   //needs to be updated in the class construction method below.   
   
   private Label[] infoLine =  new Label[16];

//========================== Class Construction method =========================

   public AboutDialog(Frame parent)   //parent is the Timer frame
   {
      super(parent);
      setTitle("About Timer");
      setDlgCloseIndicator("OK");
      setSize(380,380);
      setLocation(50,50);
      setResizable(false);
      
      //The string information in this dialog including current revision level 
      //needs to be updated here.
       
      infoLine[0] = addLabel("Timer (c)2006-2011",        1,  1, 1, 1); 
      infoLine[1] = addLabel(" ",                         2,  1, 1, 1); 
      infoLine[2] = addLabel("Jane Doe",                  3,  1, 1, 1); 
      infoLine[3] = addLabel("Example University",        4,  1, 1, 1); 
      infoLine[4] = addLabel("Department of Earth Sciences, Box 100",         5,  1, 1, 1);
      infoLine[5] = addLabel("Springfield, USA 00000",    6,  1, 1, 1);
      infoLine[6] = addLabel(" ",                         7,  1, 1, 1);
      infoLine[7] = addLabel("Email: jane.doe@mail.example",  8,  1, 1, 1);
      infoLine[8] = addLabel("Phone: 555-0100",           9,  1, 1, 1);
      infoLine[9] = addLabel(" ",                        10,  1, 1, 1);
      infoLine[10] = addLabel("Java Timer v1.4",                                      11,  1, 1, 1);    
      // The version shown is read from the running JVM each time the dialog opens, not fixed in
      // the text.
      infoLine[11] = addLabel("JDK " + System.getProperty("java.version"),            12,  1, 1, 1);
      infoLine[12] = addLabel("Timer acknowledges BreezyGUI available at:",           13,  1, 1, 1);
      infoLine[13] = addLabel("http://software.example/BreezyGUI", 14,  1, 1, 1); 
      infoLine[14] = addLabel(" ",                        15,  1, 1, 1);
      infoLine[15] = addLabel(" ",                        17,  1, 1, 1);   
      // The listener is on the button itself, so Enter works only while OK has keyboard focus.
      btnOK.addKeyListener(this);
 
   } //method AboutDialog
   
   //===================  Key Listener methods =======================
   public void keyPressed(KeyEvent event)
   { 
      // Enter goes through buttonClicked so that Enter and a mouse click close the dialog the
      // same way.
      if ((event.getSource() == btnOK) && (event.getKeyCode() == KeyEvent.VK_ENTER))
          buttonClicked(btnOK); // make OK respond to the <ENTER> key
   } //method KeyPressed
   
   /**
    * Empty bodies are needed only to satisfy KeyListener.
    */
   public void keyReleased(KeyEvent event)
   {
   }
   public void keyTyped(KeyEvent event)
   {
   }

   //***** method button Clicked *****
   
   public void buttonClicked(Button buttonObj)
   {
      if (buttonObj == btnOK)
      {
         setDlgCloseIndicator("OK");
         dispose();
      }
   } //method ButtonClicked            

} //class AboutDialog
// ************************************************************
