// Stand-in for BreezyGUI's DoubleField, written for Timer: only the members Timer calls.
package BreezyGUI;

import java.awt.TextField;

/**
 * A text field that holds a number.
 */
public class DoubleField extends TextField
{
   public DoubleField( double number )
   {
      super( String.valueOf( number ) );
   }

   /**
    * Returns the number in the field; text that is no number reads as 0.
    */
   public double getNumber()
   {
      try
      {
         return Double.parseDouble( getText().trim() );
      }
      catch( NumberFormatException notANumber )
      {
         return 0;
      }
   }
}
