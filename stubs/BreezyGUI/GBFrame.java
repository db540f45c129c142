// Stand-in for BreezyGUI's GBFrame, written for Timer: only the members Timer calls.
package BreezyGUI;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

/**
 * A frame laid out on a grid: each add method places its component at a cell, rows and columns
 * counting from 1, and returns it. Buttons call buttonClicked when pressed.
 */
public class GBFrame extends Frame
{
   public GBFrame()
   {
      setLayout( new GridBagLayout() );
   }

   /**
    * Adds comp to the grid of container at the given cell; shared with GBDialog.
    */
   static <T extends Component> T place( Container container, T comp, int row, int col, int width, int height )
   {
      GridBagConstraints cell = new GridBagConstraints();
      cell.gridx = col - 1;
      cell.gridy = row - 1;
      cell.gridwidth = width;
      cell.gridheight = height;
      cell.weightx = 1.0;
      cell.weighty = 1.0;
      cell.fill = GridBagConstraints.BOTH;
      container.add( comp, cell );
      return comp;
   }

   public Label addLabel( String text, int row, int col, int width, int height )
   {
      return place( this, new Label( text ), row, col, width, height );
   }

   public Choice addChoice( int row, int col, int width, int height )
   {
      return place( this, new Choice(), row, col, width, height );
   }

   public DoubleField addDoubleField( double number, int row, int col, int width, int height )
   {
      return place( this, new DoubleField( number ), row, col, width, height );
   }

   public Checkbox addCheckbox( String text, int row, int col, int width, int height )
   {
      return place( this, new Checkbox( text ), row, col, width, height );
   }

   public Button addButton( String text, int row, int col, int width, int height )
   {
      Button button = place( this, new Button( text ), row, col, width, height );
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
    * Shows text, one line per "\n", in a modal dialog and returns once its OK button closes it.
    */
   public void messageBox( String text )
   {
      Dialog box = new Dialog( this, "Message", true );
      Panel lines = new Panel( new GridLayout( 0, 1 ) );
      for( String line : text.split( "\n" ) )
      {
         lines.add( new Label( line ) );
      }
      Button ok = new Button( "OK" );
      ok.addActionListener( e -> box.dispose() );
      Panel bottom = new Panel( new FlowLayout() );
      bottom.add( ok );
      box.add( lines, "Center" );
      box.add( bottom, "South" );
      box.pack();
      box.setLocationRelativeTo( this );
      box.setVisible( true );
   }
}
