import BreezyGUI.DoubleField;
import BreezyGUI.GBFrame;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxMenuItem;
import java.awt.Choice;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.text.DecimalFormat;

/**
Title:        Timer
Description:  Java program to convert equal space data to equal time intervals
*/

//------ BEGINNING of Timer Class -----

public class Timer extends GBFrame implements ActionListener, ItemListener
{
   /**
    * Reads one data file of times and up to nine variables, then resamples each variable by linear
    * interpolation onto evenly spaced times from startTime in steps of deltaT. It writes the
    * result to a chosen file and exits. -9999.0 in the data is treated as missing and is carried
    * into the output.
    */
   Label             numberVarLabel = addLabel("Number of variables:", 1, 1, 1, 1);
   Label             inputTypeLabel = addLabel("Input data file source:", 2, 1, 1, 1);
   Label             startTimeLabel = addLabel("Starting time:", 3, 1, 1, 1);
   Label             deltaLabel = addLabel("Delta-t:", 4, 1, 1, 1);
   Label             paddingLabel = addLabel("Delta-t for interval padding:", 5, 1, 1, 1);
   Choice            popNumberVar = addChoice(1, 2, 1, 1);
   Choice            popInputType = addChoice(2, 2, 1, 1);
   Checkbox          avgDupsBox;
   Button            btQuit;
   Button            btRun;
   private DoubleField startField;
   private DoubleField deltaField;
   private DoubleField paddingField;
   /**
    * Holds one tab-separated line written by writeSettings and read back by readSettings. The six
    * values must stay in the same order in both.
    */
   private String settingsFile = System.getProperty( "timer.prefs", "/Documents and Settings/All Users/Documents/Timer.prefs" );
   private String openFile;
   private String saveFile;
   boolean           avgDupsFlag = false; // option use average duplicates settings
   boolean           paddingFlag = false; // interval padding mode menu item checked
   int nVar;               // number of input columns
   int inputType;          // data file input type option
   /**
    * After readData this is the index of the last row read, not the count.
    */
   int line;               // line counter for input data
   /**
    * Once timerCalc has run this is the index of the last output row, so rows 0 to seriesLength
    * are written.
    */
   int seriesLength;       // length of output data
   int avgDups;            // 1 (true) or 0 (false)
   double startTime;       // starting time for output series
   double deltaT;          // delta-time or time interval
   double paddingTest = 0.0;        // delta-time for incomplete interval padding
   /**
    * Input holds at most 20000 rows and output 30000; readData and timerCalc cap their counts to
    * these sizes.
    */
   double[][] datArray = new double[20000][9];
   double[][] datInterp = new double[30000][9];
   double[]   age = new double[20000];
   double[]   ageInterp = new double[30000];
   /**
    * Entry 0 labels the time column. For input without titles, these defaults become the output
    * header.
    */
   String[]   columnID = { "Time", "Var1", "Var2", "Var3", "Var4", "Var5", "Var6", "Var7", "Var8", "Var9" };

   // Setup Menu Items
   MenuBar menuBar = new MenuBar();
   Menu fileMenu = new Menu( "File" );
      MenuShortcut openShortcut = new MenuShortcut( KeyEvent.VK_D, false );
      MenuItem openDataFile = new MenuItem( "Open Data File...", openShortcut );
      MenuShortcut quitShortcut = new MenuShortcut( KeyEvent.VK_Q, false );
      MenuItem quitTimer = new MenuItem( "Quit Timer", quitShortcut );
   Menu specialMenu = new Menu( "Special" );
      MenuShortcut aboutShortcut = new MenuShortcut( KeyEvent.VK_A, false );
      MenuItem aboutTimer = new MenuItem( "About Timer...", aboutShortcut );
      MenuShortcut modeShortcut = new MenuShortcut( KeyEvent.VK_M, false );
      CheckboxMenuItem modeItem = new CheckboxMenuItem( "Interval Padding Mode" );

   public Timer( )
   {
      // Must run before the fields below are created and the choices selected, since both take
      // their starting values from the settings.
      readSettings();

      // Menu setup
      fileMenu.add( openDataFile );
      openDataFile.addActionListener( this );
      fileMenu.add( quitTimer );
      quitTimer.addActionListener( this );
      menuBar.add( fileMenu );

      specialMenu.add( modeItem );
      modeItem.setShortcut( modeShortcut );
      modeItem.addItemListener( this );
      specialMenu.addSeparator();
      specialMenu.add( aboutTimer );
      aboutTimer.addActionListener( this );
      menuBar.add( specialMenu );
      setMenuBar( menuBar );

      startField = addDoubleField(startTime,3,2,1,1);
      deltaField = addDoubleField(deltaT,4,2,1,1);
      paddingField = addDoubleField(paddingTest,5,2,1,1);
      avgDupsBox = addCheckbox("Average duplicates", 6, 2, 1, 1);
      btQuit = addButton( "Quit", 7, 1, 1, 1 );
      btRun = addButton( "Run", 7, 2, 1, 1 );
      setTitle( "Timer" );

      // Set disabled features and defaults from the last time the program was used.
      paddingField.setEnabled( false );
      btRun.setEnabled( false ); // Disable the run button until a data file is opened.

      // The order of these entries fixes inputType: 0 is Ager output, 1 is text with titles and 2
      // is text without. readData tests these indexes.
      popInputType.insert( "Ager Program Output", 999 );
      popInputType.insert( "Text - Column Titles", 999 );
      popInputType.insert( "Text - No Column Titles", 999 );
      popInputType.select( inputType );

      // The selected index is one less than the number of variables, which is what the settings
      // file stores.
      popNumberVar.insert( "1", 999 );
      popNumberVar.insert( "2", 999 );
      popNumberVar.insert( "3", 999 );
      popNumberVar.insert( "4", 999 );
      popNumberVar.insert( "5", 999 );
      popNumberVar.insert( "6", 999 );
      popNumberVar.insert( "7", 999 );
      popNumberVar.insert( "8", 999 );
      popNumberVar.insert( "9", 999 );
      popNumberVar.select( nVar );

      avgDupsBox.setState( avgDupsFlag );

   } // end Timer constructor

   public void itemStateChanged(ItemEvent e)   // This method handles interval padding
   {
      // The padding value is editable only while the menu item is checked, and buttonClicked reads
      // it only then.
      if( e.getStateChange() == ItemEvent.SELECTED )
      {
         paddingFlag = true;
         paddingField.setEnabled( true );
      }
      else if( e.getStateChange() == ItemEvent.DESELECTED )
      {
         paddingFlag = false;
         paddingField.setEnabled( false );
      }
   } // end itemStateChanged

   // This method handles button clicks (Run, otherwise Quit)
   public void buttonClicked( Button buttonObj )
   {
      // Checking for valid inputs and exceeding array quantities
      boolean endProgram = false; // flag to stop program on bad data inputs

      if( buttonObj == btRun )
      {
         nVar = popNumberVar.getSelectedIndex(); // index is one less than the number of variables
         nVar++;

         inputType = popInputType.getSelectedIndex();

         startTime = startField.getNumber();

         deltaT = deltaField.getNumber();

         // Watch for zero or negative delta time
         if( deltaT <= 0.0 )
         {
            messageBox( "The delta-t value is " + deltaT + ".\n" + "Delta-t must be greater than zero." + "\n" );
            endProgram = true;
         }

         // With padding mode off the field is not read, so the previous paddingTest is kept and
         // saved again with the settings.
         if( paddingFlag == true )
         {
            paddingTest = paddingField.getNumber();
         } // if

         avgDupsFlag = avgDupsBox.getState();

         // Only execute remaining run steps if the program has not had a reported error
         if( endProgram == false )
         {
            // Asking for the output file before reading means a cancel returns to the form with
            // nothing read or written.
            saveFile();

            if( saveFile != null ) // They saved a file.  They didn't cancel.
            {
               // Order matters: timerCalc needs the rows readData filled, writeData needs the
               // series timerCalc built, and settings are saved only after a full run. readData
               // and timerCalc can also end the program themselves on bad input.
               readData();
               timerCalc();
               writeData();
               writeSettings();
               dispose();
               System.exit( 0 );
            } // if file saved
         } // if for if not flagged to end program
      } //if running timer
      else
      {
         dispose();
         System.exit( 0 );
      } //else dispose if not running
   } // end button clicked

   public void actionPerformed( ActionEvent e ) // menu bar items
   {

      if( e.getSource() == openDataFile )
      {
         openFile();
      }
      else if( e.getSource() == quitTimer )
      {
         dispose();
         System.exit( 0 );
      }
      else if( e.getSource() == aboutTimer )
      {
         // show About dialog
         (new AboutDialog( this )).setVisible( true );
      } //else if about dialog

   } // end action performed

   public String openFile()
   {
      // **********************IMPORTANT************************************************
      // This method only opens the file.  It does not read the data from the file.  This was done so that the menu
      // item could be grayed out as soon as the file was opened, so someone does not try to open a second file
      // part way through the program and crash the program.
      //*********************************************************************************

      // Used to read the input file chosen at the file-chooser dialog box.
      FileDialog open = new FileDialog( this, "Select Input File" );

      open.setFile( "" );
      open.setDirectory( "" );
      open.setVisible( true );

      // getFile is null when the dialog is cancelled; the menu item and Run button then stay as
      // they were.
      if( (openFile = open.getFile()) != null )
      {
         openFile = open.getDirectory() + open.getFile();
         openDataFile.setEnabled( false ); // Disable the open data menu item
         btRun.setEnabled( true );  // Enable the run button after a data file is opened
      }

      return openFile;
   } // end openFile(

   /**
    * Returns the full output path, or null when cancelled.
    */
   public String saveFile()
   {
      FileDialog save = new FileDialog( this, "Save Output File", FileDialog.SAVE );

      save.setFile( "TimerOutput.txt" );
      save.setDirectory( "" );
      save.setVisible( true );

      // A cancelled dialog leaves saveFile null, which buttonClicked treats as a cancel.
      if( save.getFile() != null )
      {
         saveFile = save.getDirectory() + save.getFile();
      }
      else
      {
         saveFile = save.getFile();
      }

      return saveFile;
   } // end saveFile()

   public void readData()
   {
      // method to read the input data file and place it in the java data array
      FileInputStream inData; // input stream from the chosen input file
      File            fomData; // "File of Measured Data"
      InputStreamReader inRead;
      BufferedReader  bufData; // input data from the chosen file
      StreamTokenizer tokData; // token to data stream

      int             inline;
      int             col;    // matrix column
      // Starts at a value no line number can have, so the first token always begins a row.
      int             iRow = -99; // Variable used to check for new lines

      // reading in data.
      try
      {
         fomData = new File( openFile );
         inData = new FileInputStream( fomData );
         inRead = new InputStreamReader( inData );
         bufData = new BufferedReader( inRead );
         tokData = new StreamTokenizer( bufData );
         // Types 0 and 1 have a header line; type 2 starts directly with numbers.
         if( (inputType == 0) || (inputType == 1) )
         {
            // treat extra symbol characters as part of header words
            addCharacters( tokData );
            // End of line must be a token while the header is read so the rest of the header line
            // can be skipped. It is turned off again before the data.
            tokData.eolIsSignificant( true ); // allow line feeds to be object of interest
            tokData.nextToken(); // read in first column header
            if( inputType == 0 )
            {
               tokData.nextToken(); // skip extra header token of Ager output
            }
            // Reads nVar + 1 names, time first. columnID has room for 10, enough for the nine
            // variable choices.
            for( col = 0; col < nVar + 1; col++ )
            {
               columnID[col] = tokData.sval; // read in column headers
               tokData.nextToken();
            } // end for col<nVar+1
            while( (tokData.ttype != StreamTokenizer.TT_EOL) && (tokData.ttype != StreamTokenizer.TT_EOF) )
            {
               tokData.nextToken(); // skip to end of header line
            } //end for tokData before LF
            tokData.eolIsSignificant( false ); // turn off recognition of end-of-line as object of interest
         }

         line = 0; // start at first row of input data
         try
         {
            tokData.nextToken(); // begin input

            while( tokData.ttype != StreamTokenizer.TT_EOF ) // while not end of file indicator
            {
               // A row starts only at the first token on a new line number. Because end of line is
               // not significant here, tokens beyond the nVar + 1 read on that line are skipped by
               // the else branch.
               inline = tokData.lineno(); // Gets the line number of the text file being read.

               // The following processes the current line of text if it is a new line number
               if( inline != iRow )
               {
                  if( inputType == 0 )
                  {
                     tokData.nextToken(); // Beginning of Ager data skip over extra token
                  }

                  // Assign the discovered data to the java data array.
                  for( col = -1; col < nVar; col++ )
                  { // column check to see which column is being read
                     // col of -1 for age column or time.
                     if( col == -1 )
                     {
                        age[line] = tokData.nval; // -1 is the last column for ager output and time for text
                     }
                     else
                     {
                        datArray[line][col] = tokData.nval; // columns of data
                     } // not timer or time
                     tokData.nextToken(); // go to next number
                  } // column
                  line = line + 1; // next line
                  iRow = inline; // If a new line is found, iRow is set to be the new value.
                  // Stops at 20000 rows, the size of age and datArray.
                  if( line > 19999 )
                  {
                     messageBox( "Input file exceeds 20,000 lines.\nOnly the first 20,000 are read in." );
                     break;
                  } // error checking for array bounds
               } // if new line
               else // not a new line, go to next token
               {
                  tokData.nextToken(); // skip remaining tokens of a line already read
               } // else if not a new line

            } // while !eof

         } // begin input
         catch( IOException e1 )
         {
            messageBox( "Error in file input " + e1.toString() );
         }
         bufData.close(); // release the input file before the output is written

      } // open
      catch( IOException e )
      {
         messageBox( "Error opening input file " + e.toString() );
      }

      // Turns the count into the index of the last row. An empty or unreadable file leaves -1 and
      // ends the program below.
      line = line - 1; // set line to position of final line of data read in.

      // This checks to see if the line variable is less than zero and if it is, stops the program before an error can
      // occur from zero or less than zero being used in an array.
      if( line < 0 )
      {
         messageBox( "Input data error encountered.\nPlease check the file and all\n" + "the associated data options." );
         dispose();
         System.exit( 0 );
      }

   } // end readData()

   public void readSettings()
   {

      // Settings saved between sessions.
      FileInputStream inSetting;
      File            settings;
      InputStreamReader readInfo;
      BufferedReader  setData;
      StreamTokenizer settingData;

      // Read in last settings used.
      try
      {
         settings = new File( settingsFile );
         inSetting = new FileInputStream( settings );
         readInfo = new InputStreamReader( inSetting );
         setData = new BufferedReader( readInfo );
         settingData = new StreamTokenizer( setData );

         // Values are read in the order writeSettings prints them. nVar and inputType are choice
         // indexes here, not counts.
         settingData.nextToken();
         nVar = (int)settingData.nval;

         settingData.nextToken();
         inputType = (int)settingData.nval;

         settingData.nextToken();
         startTime = settingData.nval;

         settingData.nextToken();
         deltaT = settingData.nval;

         settingData.nextToken();
         paddingTest = settingData.nval;

         settingData.nextToken();
         avgDups = (int)settingData.nval;
         // Any value other than 0 or 1 leaves avgDupsFlag at false.
         if( avgDups == 0 )
         {
            avgDupsFlag = false;
         }
         else if( avgDups == 1 )
         {
            avgDupsFlag = true;
         }
         setData.close(); // release the settings file, which writeSettings opens again
      } // end try to read settings
      catch( IOException setError )
      { // Set to default settings since reading the settings file failed.
         // nVar is a choice index, so this default selects 3 variables.
         nVar = 2;
         inputType = 1;
         startTime = 0;
         deltaT = 1;
         paddingTest = 10;
         avgDupsFlag = false;
      } // end catch

   } // end readSettings()

   public void writeSettings()
   {

      DecimalFormat formatDouble = new DecimalFormat( "0.00000000" ); // format for double values in settings file

      // Boolean avgDupsFlag written as integer for readability.
      if( avgDupsFlag == true )
      {
         avgDups = 1;
      }
      else
      {
         avgDups = 0;
      } // end if

      // Settings saved between sessions
      FileOutputStream outSetting;
      File            settings;
      PrintWriter     saveSettings;

      try
      {
         settings = new File( settingsFile );
         outSetting = new FileOutputStream( settings );
         saveSettings = new PrintWriter( outSetting, true );

         // nVar - 1 turns the count back into the choice index that readSettings and the
         // constructor expect.
         saveSettings.println( (nVar - 1) + "\t" + inputType + "\t" + formatDouble.format( startTime ) + "\t" + formatDouble.format( deltaT ) + "\t" + formatDouble.format( paddingTest ) + "\t" + avgDups );

      } // end try to open settings file
      catch( IOException settingsErr )
      {
         messageBox( "Error opening prefs file " + settingsErr.toString() );
      }

   }  //end writeSettings()

   public void writeData()   // Output data file
   {
      // Every value, including the -9999 markers, is written with eight decimals.
      DecimalFormat formatDouble = new DecimalFormat( "0.00000000" ); // format for double equal space of interpolated data

      FileOutputStream outData;
      File            fomData;
      PrintWriter     prtData;

      int             row;
      int             col;
      try
      {
         fomData = new File( saveFile );
         outData = new FileOutputStream( fomData );
         prtData = new PrintWriter( outData, true );

         // The header line is the time name followed by nVar names, tab separated with no trailing
         // tab.
         for( col = 0; col < nVar + 1; col++ )
         {
            if( col != nVar )
            {
               prtData.print( columnID[col] + "\t" );
            }
            else
            {
               prtData.println( columnID[col] );
            }
         } // headers, first in line is time
         // Inclusive bound, since seriesLength is the last index.
         for( row = 0; row <= seriesLength; row++ )
         {
            prtData.print( formatDouble.format( ageInterp[row] ) + "\t" );

            for( col = 0; col < nVar; col++ ) // all columns are same for main data matrix
            {
               if( col != nVar - 1 )
               {
                  prtData.print( formatDouble.format( datInterp[row][col] ) + "\t" );
               }
               else
               {
                  prtData.println( formatDouble.format( datInterp[row][col] ) );
               }
            } // column

         } // row of interpolated output data
      }
      catch( IOException e4 )
      {
         messageBox( "Error opening output file " + e4.toString() );
      } // main data 

   } // end main data matrix writeData()

   public void timerCalc()
   {
   // Array declarations
      boolean     inRun = false;             // flag for run of duplicate times
      // Sized like the input so every row could be reported.
      int[]       serial = new int[20000];   // line numbers of out-of-order times
      int[]       count = new int[9];   // to accumulate column counts for avgDupsFlag operations
      double[]    diffage = new double[20000]; // times of out-of-order lines
      double[]    sumWt = new double[9]; // to accumulate column sums for avgDupsFlag operations
      double[]    ageavg = new double[20000];   // to output age for avgDupsFlag operations
      double[][]  deriv = new double[20000][9]; // averaged values for avgDupsFlag operations

      // Other variable declarations
      int         badrow = -1, k, j, i, n;
      int         iRow;

      FileOutputStream outData;
      File            fomData;
      PrintWriter     prtData;

      // This is the number of output times from startTime up to the last input time, truncated.
      // Example: last time 10, startTime 0 and deltaT 2.5 give 5 rows, at 0, 2.5, 5, 7.5 and 10.
      seriesLength = (int)((age[line] - startTime) / deltaT + 1.0); // get size of output matrix
      if( seriesLength > 30000 )
      {
         messageBox( "Output series length is " + seriesLength + ".\n" + "The first 30,000 lines will be written." );
         seriesLength = 30000;
      } // if input data extends out past interpolated max
      // Fewer than two output rows ends the program without writing a file.
      if( seriesLength <= 1 )
      {
         messageBox( "Starting time equals or exceeds the\nfinal time value in the data file.\n" + "No output file will be written." );
         dispose();
         System.exit( 0 );
      } // if input data does not extend down to interpolation start
      // From here seriesLength is the last row index, 4 in the example above.
      seriesLength = seriesLength - 1; // seriesLength of -1 because it is used for array bounds and ranges

      // Start record fail checks and messages next.
      // first check for time not in increasing order 
      badrow = -1; 
      // Times must strictly increase, or only not decrease when duplicates are averaged. The
      // interpolation search below depends on this order.
      for( iRow = 1; iRow <= line; iRow++ )
      {
         if( ((avgDupsFlag == true) && (age[iRow] < age[iRow - 1])) || ((avgDupsFlag == false) && (age[iRow] <= age[iRow - 1])) )
         {
            badrow = badrow + 1;
            // Reported as the 1-based position of the row among the data rows.
            serial[badrow] = iRow + 1;
            diffage[badrow] = age[iRow];
         } //if age <= previous
      } // for error samples
      // Any bad row replaces the output with a list of those rows in the chosen output file, and
      // the program ends without interpolating.
      if( badrow >= 0 )
      {
         try
         {
            fomData = new File( saveFile ); // set up output files
            outData = new FileOutputStream( fomData );
            prtData = new PrintWriter( outData, true ); //  end file setup

            for( k = 0; k <= badrow; k++ )
            {

               if( avgDupsFlag == true )
               {
                  prtData.println( "Decreasing series on line " + serial[k] + " with value of " + diffage[k] + "." );
               }
               else
               {
                  prtData.println( "Equal or decreasing series on line " + serial[k] + " with value of " + diffage[k] + "." );
               } // else if!avg for error record number and age
               
            } // for each bad row

         } 
         catch( IOException errorCodes )
         {
            messageBox( "Error opening output file " + errorCodes.toString() );
         } // error record output
         
         dispose();
         System.exit( 0 );
         
      } // if any bad rows

      // Average duplicates option
      if( avgDupsFlag == true )
      {
         // Each run of equal times collapses into one row. Per column, only values other than
         // -9999.0 are averaged, and a column with none stays -9999.0. Example: times 1, 1, 2 with
         // values 4, 6, 8 become rows (1, 5) and (2, 8).
         iRow = 0;
         
         // Row k - 1 is written out once row k shows a different time, so the final row is handled
         // after the loop.
         for( k = 1; k <= line; k++ )
         {
            // check for matching ages
            if( age[k] == age[k - 1] )
            {
               inRun = true;

               // update column sums and counts
               for( j = 0; j < nVar; j++ )
               {
                  if( datArray[k - 1][j] != -9999.0 )
                  {
                     sumWt[j] = sumWt[j] + datArray[k - 1][j]; // add value to running total of duplicates
                     count[j] = count[j] + 1; // increment running count
                  }
               } // for adding duplicates columns
            }
            else // if duplicate ages
            {
               if( inRun == true )
               {
                  for( j = 0; j < nVar; j++ )
                  {
                     if( datArray[k - 1][j] != -9999.0 )
                     {
                        sumWt[j] = sumWt[j] + datArray[k - 1][j]; // add value to running total of duplicates
                        count[j] = count[j] + 1; // increment running count
                     }
                     ageavg[iRow] = age[k - 1]; // use age of last duplicate

                     if( count[j] == 0 )
                     {
                        deriv[iRow][j] = -9999.0; // average depends on sum of nonmissing dups
                     }
                     else
                     {
                        deriv[iRow][j] = sumWt[j] / count[j]; // fill in averages
                     }

                     // Sums and counts are cleared after each run so the next run starts at zero.
                     sumWt[j] = 0; // reset sums and counts
                     count[j] = 0;
                  } // for each variable

                  inRun = false;
               }
               else
               {
                  ageavg[iRow] = age[k - 1];
                  for( j = 0; j < nVar; j++ )
                  {
                     deriv[iRow][j] = datArray[k - 1][j];
                  } // for each variable just copy without adding
               } // else not duplicate

               iRow = iRow + 1;
            } // if values unequal
         } // for rows

         if( inRun == true ) // data ends inside a run of duplicates
         {
            for( j = 0; j < nVar; j++ )
            {
               if( datArray[line][j] != -9999.0 )
               {
                  sumWt[j] = sumWt[j] + datArray[line][j];// add value to running total of duplicates
                  count[j] = count[j] + 1; // increment running count
               }

               ageavg[iRow] = age[line]; // use age of last duplicate

               if( count[j] == 0 )
               {
                  deriv[iRow][j] = -9999.0; // average depends on sum of nonmissing dups
               }
               else
               {
                  deriv[iRow][j] = sumWt[j] / count[j]; // fill in averages
               } // for each variable
            } // for columns

         }
         else
         {
            ageavg[iRow] = age[line];

            for( j = 0; j < nVar; j++ )
            {
               deriv[iRow][j] = datArray[line][j];
            } // for each variable, just copy unequal values
         } // else not duplicate

         // overwrite variables with adjusted arrays
         for( k = 0; k <= iRow; k++ )
         {
            // iRow is now the index of the last collapsed row. Collapsing never adds rows, so the
            // copy fits in place.
            age[k] = ageavg[k];

            for( j = 0; j < nVar; j++ )
            {
               datArray[k][j] = deriv[k][j];
            } // for column

         } // for rows

         // line stays the index of the last row, as after readData.
         line = iRow; // new line count
      } // if duplicate ages averaged

      // begin interpolation of the data to the new time series
      // first: build the equally spaced output times

      ageInterp[0] = startTime;
      // Output times are built by repeated addition, so each is startTime plus n times deltaT, up
      // to rounding.
      for( n = 0; n <= seriesLength - 1; n++ )
      {
         ageInterp[n + 1] = ageInterp[n] + deltaT;
      }
      
      // Output times before the first data time are extrapolated from rows 0 and 1; all others go
      // through the search below.
      for( k = 0; k <= seriesLength; k++ )
      {
         for( i = 0; i < nVar; i++ )
         { 
            // fill all columns with calculated output data value
            if( (ageInterp[k] < age[0]) )  
            {
               // multipurpose <-- Beginning if range -->
               if( ((datArray[1][i] != -9999.0) && (datArray[0][i] != -9999.0)) )
               {
                  // padding gap from start time to first data time too large
                  if( (paddingFlag == true) && ((age[0] - ageInterp[0]) >= paddingTest) )
                  { 
                     // With padding mode on, a gap of at least paddingTest from startTime to the
                     // first data time gives -9999 instead of an extrapolated value.
                     datInterp[k][i] = -9999;
                  }
                  else  
                  {
                     datInterp[k][i] = (ageInterp[k] - age[0]) / (age[1] - age[0]) * (datArray[1][i] - datArray[0][i]) + datArray[0][i];
                  } // extrapolate from the first two rows
               }
               else 
               {
                  datInterp[k][i] = -9999.0;
               } // else if -9999's found output -9999
            } // if ages before first measured row
            else 
            {

               // Every row is scanned. Because times increase, the last write wins, and it comes
               // from the largest j whose time is not above the output time. The value therefore
               // lies on the segment from j to j + 1, or on row j itself when the times are equal.
               // Example: data times 0, 2, 4 and output time 3 end with j = 1, between 2 and 4.
               for( j = 0; j <= line; j++ ) 
               {
                  // multipurpose <-- Beginning of range -->
                  if( ageInterp[k] == age[j] ) 
                  {
                     datInterp[k][i] = datArray[j][i];
                     //multipurpose <-- End of range -->
                  }
                  else if( ageInterp[k] > age[j] ) 
                  {
                     // Past the last data time, the line through the final two rows is extended.
                     if( j == line ) 
                     {
                        if( ((datArray[line][i] != -9999.0) && (datArray[line - 1][i] != -9999.0)) ) 
                        { // multipurpose

                           // Padding tests the spacing of the two rows the value would be drawn
                           // from; a gap at or above paddingTest gives -9999.
                           if( (paddingFlag == true) && ((age[line] - age[line - 1]) >= paddingTest) )
                           {
                              datInterp[k][i] = -9999;
                           }
                           else 
                           {
                              datInterp[k][i] = (ageInterp[k] - age[line]) * (datArray[line][i] - datArray[line - 1][i]) / (age[line] - age[line - 1]) + datArray[line][i];
                           } // else if no padding tests
                        }
                        else 
                        {
                           datInterp[k][i] = -9999.0;
                        } // else if no -9999.0's
                        // multipurpose <-- End if age beyond last row -->
                     }
                     else 
                     {

                        // If either end of the segment is missing, the output is missing too.
                        if( ((datArray[j + 1][i] != -9999.0) && (datArray[j][i] != -9999.0)) ) 
                        { // multipurpose
                           // inline <-- Beginning of linear interpolation -->

                           if( (paddingFlag == true) && ((age[j + 1] - age[j]) >= paddingTest) )
                           {
                              datInterp[k][i] = -9999;
                           } 
                           else
                           {
                              // Example: rows (2, 10) and (4, 20) at time 3 give (3 - 2) * (20 -
                              // 10) / (4 - 2) + 10 = 15.
                              datInterp[k][i] = (ageInterp[k] - age[j]) * (datArray[j + 1][i] - datArray[j][i]) / (age[j + 1] - age[j]) + datArray[j][i];
                           } // end interpolation 
                        }
                        else 
                        {
                           datInterp[k][i] = -9999.0;
                        } // if -9999.0's
                     } // else normal interpolation
                  } // else if after an interpolated row
               } // for row j
            } // if within range
            // multipurpose <-- End interpolation -->
         } // for column for each i 
      } // row for interpolated arrays

   } // end timerCalc

   /**
    * Each listed symbol becomes a word character, so a header name containing it stays one word
    * token instead of splitting and shifting the column names. The tokenizer keeps these settings
    * for the data rows that follow.
    */
   public void addCharacters(StreamTokenizer tokData)
   {
      // Method for adding other characters for detection

      char            input;

      // wordChars(lowest character in range, highest character in range), both inclusive.
      // Each symbol below is added on its own, so the lowest and highest character are the same.

      // These loops add extra symbol characters as word characters for header detection.
      for( int i = 0; i < 10; i++ )
      {
         switch( i )
         {
         case 0:
            input = 126; // "~" ASCII symbol
            tokData.wordChars( input, input );
            break;
         case 1:
            input = 96; //"`"
            tokData.wordChars( input, input );
            break;
         case 2:
            input = 33; // "!"
            tokData.wordChars( input, input );
            break;
         case 3:
            input = 64; // "@"
            tokData.wordChars( input, input );
            break;
         case 4:
            input = 35; // "#"
            tokData.wordChars( input, input );
            break;
         case 5:
            input = 36; // "$"
            tokData.wordChars( input, input );
            break;
         case 6:
            input = 37; // "%"
            tokData.wordChars( input, input );
            break;
         case 7:
            input = 94; // "^"
            tokData.wordChars( input, input );
            break;
         case 8:
            input = 38; // "&"
            tokData.wordChars( input, input );
            break;
         case 9:
            input = 42; // "*"
            tokData.wordChars( input, input );
            break;
         } //switch i
      } //for i

      for( int i = 0; i < 4; i++ )
      {
         switch( i )
         {
         case 0:
            input = 40; // "("
            tokData.wordChars( input, input );
            break;
         case 1:
            input = 41; // ")"
            tokData.wordChars( input, input );
            break;
         case 2:
            input = 95; // "_"
            tokData.wordChars( input, input );
            break;
         case 3:
            input = 43; // "+"
            tokData.wordChars( input, input );
            break;
         } //switch
      } //for i

      for( int i = 0; i < 3; i++ )
      {
         switch( i )
         {
         case 0:
            input = 61; // "="
            tokData.wordChars( input, input );
            break;
         case 1:
            input = 123; // "{"
            tokData.wordChars( input, input );
            break;
         case 2:
            input = 125; // "}"
            tokData.wordChars( input, input );
            break;
         } //switch
      } //for i

      for( int i = 0; i < 3; i++ )
      {
         switch( i )
         {
         case 0:
            input = 91; // "["
            tokData.wordChars( input, input );
            break;
         case 1:
            input = 93; // "]"
            tokData.wordChars( input, input );
            break;
         case 2:
            input = 124; // "|"
            tokData.wordChars( input, input );
            break;
         } //switch
      } //for i

      for( int i = 0; i < 7; i++ )
      {
         switch( i )
         {
         case 0:
            input = 58; // ":"
            tokData.wordChars( input, input );
            break;
         case 1:
            input = 59; // ";"
            tokData.wordChars( input, input );
            break;
         case 2:
            input = 39; // "'"
            tokData.wordChars( input, input );
            break;
         case 3:
            input = 60; // "<"
            tokData.wordChars( input, input );
            break;
         case 4:
            input = 62; // ">"
            tokData.wordChars( input, input );
            break;
         case 5:
            input = 63; // "?"
            tokData.wordChars( input, input );
            break;
         case 6:
            input = 47; // "/"
            tokData.wordChars( input, input );
            break;
         } //switch
      } // for i

   } // end addCharacters

   // ---- beginning of main method ----
   public static void main( String args[] )
   {

      Frame frame = new Timer();
      frame.setSize( 400, 245 );
      frame.setResizable( false );
      frame.setVisible( true );

   } // end main method

} // class Timer

//------ ENDING of Timer Class ------
