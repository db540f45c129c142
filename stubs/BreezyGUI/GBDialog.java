// Stand-in for BreezyGUI's GBDialog, written for AboutDialog: only the members it calls.
package BreezyGUI;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Label;

/**
 * A modal dialog laid out on a grid like GBFrame. Buttons call buttonClicked when pressed.
 */
public class GBDialog extends Dialog
{
   private String dlgCloseIndicator = "";

   public GBDialog( Frame parent )
   {
      super( parent, true );
      setLayout( new GridBagLayout() );
   }

   public Label addLabel( String text, int row, int col, int width, int height )
   {
      return GBFrame.place( this, new Label( text ), row, col, width, height );
   }

   public Button addButton( String text, int row, int col, int width, int height )
   {
      Button button = GBFrame.place( this, new Button( text ), row, col, width, height );
      button.addActionListener( e -> buttonClicked( (Button)e.getSource() ) );
      return button;
   }

   /**
    * Called when a button made by addButton is pressed; subclasses override it.
    */
   public void buttonClicked( Button buttonObj )
   {
   }

   /**
    * Keeps the text that tells how the dialog was closed.
    */
   public void setDlgCloseIndicator( String indicator )
   {
      dlgCloseIndicator = indicator;
   }
}
