/*
 * Exercises the Timer window end to end by calling its action, item and button handlers directly.
 * It checks the text written to the output file, the message boxes shown and the saved prefs file.
 * setUp gives each test a fresh prefs path and starts the responder thread, and tearDown stops
 * that thread and disposes every window. run queues the input path, opens it through the menu, and
 * then queues the output path before pressing Run, so each path is taken by the dialog Timer shows
 * at that step. Most expected outputs are compared after brief strips eight-zero decimals and
 * tabs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Drives Timer through the handlers its menus and buttons call. A background thread answers its
 * file dialogs from fileAnswers (cancel when empty) and records and closes its message boxes;
 * System.exit called from Timer throws ExitCalled.
 */
public class TimerTest
{
   /**
    * Extends SecurityException so the checkExit hook can throw it out of System.exit; exits
    * catches it, so the JVM keeps running and the test can go on.
    */
   private static class ExitCalled extends SecurityException
   {
   }

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Rule
   public Timeout timeout = Timeout.seconds( 60 ); // a dialog left open or a loop fails the test

   /**
    * Paths for the coming file dialogs, polled in order by the responder while the test thread
    * adds them, hence a concurrent queue.
    */
   private final Queue<String> fileAnswers = new ConcurrentLinkedQueue<>();
   /**
    * Copy-on-write because the responder appends while the test thread reads and compares the
    * list.
    */
   private final List<String> messages = new CopyOnWriteArrayList<>();
   /**
    * Volatile so the responder loop sees tearDown's false and ends, letting join return.
    */
   private volatile boolean answering = true;
   private Thread responder;
   private File out;
   /**
    * Set by exits: true only when the action ended in a System.exit that the hook stopped.
    */
   private boolean exited;

   @BeforeClass
   public static void catchExit()
   {
      // checkPermission is left empty so this manager refuses nothing except a Timer exit.
      System.setSecurityManager( new SecurityManager()
      {
         public void checkPermission( Permission perm )
         {
         }

         public void checkExit( int status )
         {
            // Only an exit with a Timer frame on the call stack is stopped; exits from anywhere
            // else proceed.
            if( StackWalker.getInstance().walk( frames -> frames.anyMatch( frame -> frame.getClassName().equals( "Timer" ) ) ) )
            {
               throw new ExitCalled();
            }
         }
      } );
   }

   @AfterClass
   public static void allowExit()
   {
      // Removes the hook so the JVM can exit normally once this class's tests are done.
      System.setSecurityManager( null );
   }

   @Before
   public void setUp()
   {
      // The settings test reads this file back after a run and then starts a second window in the
      // same folder.
      System.setProperty( "timer.prefs", new File( tmp.getRoot(), "Timer.prefs" ).getPath() );
      out = new File( tmp.getRoot(), "out.txt" );
      responder = new Thread( this::answerDialogs );
      responder.setDaemon( true );
      responder.start();
   }

   @After
   public void tearDown() throws InterruptedException
   {
      // The flag is cleared and the thread joined before windows are disposed, so no dialog is
      // being answered while it is torn down.
      answering = false;
      responder.join();
      // Disposes each Timer frame and any dialog left open, so a later showing call cannot find a
      // window from this test.
      for( Window window : Window.getWindows() )
      {
         window.dispose();
      }
   }

   private void answerDialogs()
   {
      while( answering )
      {
         for( Window window : Window.getWindows() )
         {
            if( window.isShowing() && window instanceof Dialog )
            {
               pause( 300 ); // lets the dialog finish opening
            }
            if( window.isShowing() && window instanceof FileDialog )
            {
               // An empty queue gives null, which sets neither directory nor file, so Timer sees a
               // cancelled dialog; openDataFileEnablesRunUnlessCancelled relies on this for its
               // first open.
               File answer = fileAnswers.isEmpty() ? null : new File( fileAnswers.poll() );
               FileDialog dialog = (FileDialog)window;
               // The parent path gets a trailing separator before it is set as the directory;
               // disposing the modal dialog then lets Timer's call return.
               dialog.setDirectory( answer == null ? null : answer.getParent() + File.separator );
               dialog.setFile( answer == null ? null : answer.getName() );
               dialog.dispose();
            }
            else if( window.isShowing() && window instanceof Dialog && "Message".equals( ((Dialog)window).getTitle() ) )
            {
               messages.add( text( window ) );
               window.dispose();
            }
         }
         pause( 50 );
      }
   }

   private static void pause( int millis )
   {
      try
      {
         Thread.sleep( millis );
      }
      catch( InterruptedException e )
      {
         throw new RuntimeException( e );
      }
   }

   private static String text( Container container )
   {
      // Collects Label text depth-first through nested containers; components of any other kind
      // add nothing.
      String text = "";
      for( Component component : container.getComponents() )
      {
         String part = component instanceof Label ? ((Label)component).getText()
            : component instanceof Container ? text( (Container)component ) : "";
         // A newline goes in only between two non-empty parts, so a panel holding just a button
         // adds no blank line; labels "a" and "b" give "a\nb".
         text = text.isEmpty() || part.isEmpty() ? text + part : text + "\n" + part;
      }
      return text;
   }

   private static <T> List<T> parts( Container container, Class<T> type )
   {
      // Looks only at direct children, in the order they were added; field depends on that order.
      List<T> found = new ArrayList<>();
      for( Component component : container.getComponents() )
      {
         if( type.isInstance( component ) )
         {
            found.add( type.cast( component ) );
         }
      }
      return found;
   }

   private static <T extends Window> T showing( Class<T> type )
   {
      // Polls up to 200 times at 50 ms, about ten seconds, and returns the first showing window of
      // the type.
      for( int i = 0; i < 200; i++ )
      {
         for( Window window : Window.getWindows() )
         {
            if( window.isShowing() && type.isInstance( window ) )
            {
               return type.cast( window );
            }
         }
         pause( 50 );
      }
      throw new AssertionError( "no " + type.getSimpleName() + " shown" );
   }

   /**
    * Starts the program as its main method does and returns its window.
    */
   private static Timer start()
   {
      Timer.main( new String[ 0 ] );
      // Polling means start works whether or not the window is showing yet when main returns.
      return showing( Timer.class );
   }

   private static Timer start( int nVar, int inputType, double startTime, double deltaT )
   {
      Timer timer = start();
      // Choice indexes count from 0, so nVar 1 selects the first item.
      timer.popNumberVar.select( nVar - 1 );
      timer.popInputType.select( inputType );
      // Text such as "0.0" from the double, which DoubleField parses back.
      field( timer, 0 ).setText( "" + startTime );
      field( timer, 1 ).setText( "" + deltaT );
      return timer;
   }

   /**
    * The form's number fields: 0 starting time, 1 delta-t, 2 padding delta-t.
    */
   private static TextField field( Timer timer, int index )
   {
      return parts( timer, TextField.class ).get( index );
   }

   /**
    * Indexes into popInputType; the label checks show TITLES is "Text - Column Titles" and
    * NO_TITLES "Text - No Column Titles", and AGER input carries a depth column before the time
    * column.
    */
   private static final int AGER = 0, TITLES = 1, NO_TITLES = 2;

   private void menu( Timer timer, Object item )
   {
      // The command string is empty, so the source object alone identifies the menu item.
      timer.actionPerformed( new ActionEvent( item, ActionEvent.ACTION_PERFORMED, "" ) );
   }

   private void padding( Timer timer, int state )
   {
      // Fakes the menu item changing to state, SELECTED or DESELECTED, since no real menu is
      // clicked.
      timer.itemStateChanged( new ItemEvent( timer.modeItem, ItemEvent.ITEM_STATE_CHANGED, timer.modeItem, state ) );
   }

   private void exits( Runnable action )
   {
      // Reset first so an exit caught in an earlier call does not carry over.
      exited = false;
      try
      {
         action.run();
      }
      catch( ExitCalled e )
      {
         exited = true;
      }
   }

   /**
    * Opens data through File > Open Data File..., presses Run and chooses out; returns what was
    * written there, or null.
    */
   private String run( Timer timer, String data ) throws Exception
   {
      File in = tmp.newFile();
      Files.writeString( in.toPath(), data );
      // Queued before the menu call so the path is ready when the open dialog appears.
      fileAnswers.add( in.getPath() );
      menu( timer, timer.openDataFile );
      // Queued only after the open returns, so Run's save dialog takes it and not the open dialog.
      fileAnswers.add( out.getPath() );
      exits( () -> timer.buttonClicked( timer.btRun ) );
      // Drops a path left untaken, for example when Run stops at a message before asking for a
      // file, so it cannot answer a later dialog.
      fileAnswers.clear();
      return out.exists() ? Files.readString( out.toPath() ) : null;
   }

   /**
    * Output with tabs as spaces and whole numbers without their eight zero decimals.
    */
   private static String brief( String output )
   {
      // For example "2.00000000\t5.00000000" becomes "2 5".
      return output.replace( ".00000000", "" ).replace( '\t', ' ' );
   }

   // ---- one test a job ----

   @Test
   public void startShowsFormWithDefaultSettings()
   {
      Timer timer = start();
      assertEquals( "Timer", timer.getTitle() );
      assertEquals( "File", timer.getMenuBar().getMenu( 0 ).getLabel() );
      assertEquals( "Special", timer.getMenuBar().getMenu( 1 ).getLabel() );
      assertEquals( "3", timer.popNumberVar.getSelectedItem() );
      assertEquals( "Text - Column Titles", timer.popInputType.getSelectedItem() );
      assertEquals( 0.0, Double.parseDouble( field( timer, 0 ).getText() ), 0 );
      assertEquals( 1.0, Double.parseDouble( field( timer, 1 ).getText() ), 0 );
      assertEquals( 10.0, Double.parseDouble( field( timer, 2 ).getText() ), 0 );
      assertFalse( field( timer, 2 ).isEnabled() );
      assertFalse( timer.avgDupsBox.getState() );
      assertFalse( timer.btRun.isEnabled() );
   }

   @Test
   public void openDataFileEnablesRunUnlessCancelled() throws Exception
   {
      Timer timer = start();
      menu( timer, timer.openDataFile );
      assertTrue( timer.openDataFile.isEnabled() );
      assertFalse( timer.btRun.isEnabled() );
      fileAnswers.add( tmp.newFile().getPath() );
      menu( timer, timer.openDataFile );
      assertFalse( timer.openDataFile.isEnabled() );
      assertTrue( timer.btRun.isEnabled() );
   }

   @Test
   public void runResamplesDataWithColumnTitles() throws Exception
   {
      Timer timer = start( 2, TITLES, 0, 1 );
      File in = tmp.newFile();
      Files.writeString( in.toPath(), "Depth(m) d18O_% Sal\n1 1.0 30\n3 3.0 -9999\n5 7.0 34\n" );
      fileAnswers.add( in.getPath() );
      menu( timer, timer.openDataFile );
      // No path is queued, so the save dialog is cancelled: Timer does not exit and writes no
      // file.
      exits( () -> timer.buttonClicked( timer.btRun ) ); // output file dialog cancelled
      assertFalse( exited );
      assertFalse( out.exists() );
      fileAnswers.add( out.getPath() );
      exits( () -> timer.buttonClicked( timer.btRun ) );
      assertTrue( exited );
      // Time 0 extends the line through (1,1) and (3,3) to give 0, and time 4 lies midway between
      // 3 and 7 to give 5; Sal stays -9999 wherever -9999 is a neighbour.
      assertEquals( "Depth(m)\td18O_%\tSal\n"
         + "0.00000000\t0.00000000\t-9999.00000000\n"
         + "1.00000000\t1.00000000\t30.00000000\n"
         + "2.00000000\t2.00000000\t-9999.00000000\n"
         + "3.00000000\t3.00000000\t-9999.00000000\n"
         + "4.00000000\t5.00000000\t-9999.00000000\n"
         + "5.00000000\t7.00000000\t34.00000000\n", Files.readString( out.toPath() ) );
      assertEquals( List.of(), messages );
   }

   @Test
   public void averageDuplicatesTakesMeanOfValuesPresent() throws Exception
   {
      Timer timer = start( 2, NO_TITLES, 0, 1 );
      timer.avgDupsBox.setState( true );
      String output = run( timer, "0 4 -9999\n0 6 -9999\n1 7 5\n2 8 1\n2 10 -9999\n" );
      // At time 0, Var1 4 and 6 average to 5 and two -9999s stay -9999; at time 2, Var1 gives 9
      // and Var2 gives 1, ignoring the -9999.
      assertEquals( "Time Var1 Var2\n0 5 -9999\n1 7 5\n2 9 1\n", brief( output ) );
   }

   @Test
   public void intervalPaddingBlanksWideGaps() throws Exception
   {
      Timer timer = start( 1, NO_TITLES, 0, 1 );
      padding( timer, ItemEvent.SELECTED );
      assertTrue( field( timer, 2 ).isEnabled() );
      field( timer, 2 ).setText( "3" );
      // The gap from 3 to 7 is 4, wider than padding 3, so times 4 to 6 are -9999; times 0 and 1
      // extend the slope of 10 back from 2 and 3.
      assertEquals( "Time Var1\n0 -20\n1 -10\n2 0\n3 10\n4 -9999\n5 -9999\n6 -9999\n7 50\n",
         brief( run( timer, "2 0\n3 10\n7 50\n" ) ) );

      Timer later = start( 1, NO_TITLES, -1, 1 ); // start-time gap of 3
      padding( later, ItemEvent.SELECTED );
      // Turning padding off disables the padding field again; it is turned back on before the run.
      padding( later, ItemEvent.DESELECTED );
      assertFalse( field( later, 2 ).isEnabled() );
      padding( later, ItemEvent.SELECTED );
      field( later, 2 ).setText( "3" );
      // With the starting time 3 before the first data time and padding 3, times -1 to 1 are
      // blanked, not extended.
      assertEquals( "Time Var1\n-1 -9999\n0 -9999\n1 -9999\n2 0\n3 10\n", brief( run( later, "2 0\n3 10\n" ) ) );
   }

   @Test
   public void settingsOfAFinishedRunAreShownAtNextStart() throws Exception
   {
      Timer timer = start( 5, NO_TITLES, 2, 0.5 );
      padding( timer, ItemEvent.SELECTED );
      field( timer, 2 ).setText( "3" );
      timer.avgDupsBox.setState( true );
      run( timer, "2 1 1 1 1 1\n3 2 2 2 2 2\n" );
      assertEquals( List.of(), messages );
      // One tab-separated line: index 4 for five variables, input type 2, the three numbers, then
      // a final 1.
      assertEquals( "4\t2\t2.00000000\t0.50000000\t3.00000000\t1\n",
         Files.readString( new File( tmp.getRoot(), "Timer.prefs" ).toPath() ) );

      Timer next = start();
      assertEquals( "5", next.popNumberVar.getSelectedItem() );
      assertEquals( "Text - No Column Titles", next.popInputType.getSelectedItem() );
      assertEquals( 2.0, Double.parseDouble( field( next, 0 ).getText() ), 0 );
      assertEquals( 0.5, Double.parseDouble( field( next, 1 ).getText() ), 0 );
      assertEquals( 3.0, Double.parseDouble( field( next, 2 ).getText() ), 0 );
      assertTrue( next.avgDupsBox.getState() );
   }

   @Test
   public void aboutShowsJdkVersionAndClosesOnOkOrEnter() throws Exception
   {
      Timer timer = start();
      // 0 closes with the OK button; VK_ENTER closes with the key path.
      for( int key : new int[] { 0, KeyEvent.VK_ENTER } )
      {
         // Sent later on the event thread because the modal About dialog would block this thread
         // until closed.
         EventQueue.invokeLater( () -> menu( timer, timer.aboutTimer ) );
         AboutDialog about = showing( AboutDialog.class );
         assertTrue( text( about ).contains( "JDK " + System.getProperty( "java.version" ) ) );
         Button ok = parts( about, Button.class ).get( 0 );
         if( key == 0 )
         {
            about.buttonClicked( ok );
         }
         else
         {
            // A space key press must leave the dialog open; only the Enter press that follows
            // closes it.
            about.keyPressed( new KeyEvent( ok, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' ' ) );
            assertTrue( about.isShowing() );
            about.keyPressed( new KeyEvent( ok, KeyEvent.KEY_PRESSED, 0, 0, key, '\n' ) );
         }
         assertFalse( about.isShowing() );
      }
   }

   @Test
   public void quitButtonAndMenuEndTheProgram()
   {
      Timer timer = start();
      exits( () -> timer.buttonClicked( timer.btQuit ) );
      assertTrue( exited );
      // The window is no longer displayable, so it was disposed before the exit was stopped.
      assertFalse( timer.isDisplayable() );
      Timer again = start();
      exits( () -> menu( again, again.quitTimer ) );
      assertTrue( exited );
      assertFalse( again.isDisplayable() );
   }

   // ---- the rules and error paths the jobs rest on ----

   @Test
   public void eachSourceReadsItsOwnHeaderAndColumns() throws Exception
   {
      assertEquals( "Time Var1\n0 1\n1 2\n2 3\n", brief( run( start( 1, NO_TITLES, 0, 1 ), "0 1\n2 3\n" ) ) );
      // The depth column is dropped, so the header and times come from the age column.
      assertEquals( "Age A\n10 1\n11 2\n12 3\n", brief( run( start( 1, AGER, 10, 1 ), "Depth Age A\n5 10 1\n6 12 3\n" ) ) );
   }

   @Test
   public void deltaTOfZeroReturnsToTheForm() throws Exception
   {
      Timer timer = start( 1, NO_TITLES, 0, 0 );
      // Delta-t 0 shows a message, and since the form stays open no exit happens and no file is
      // written.
      assertNull( run( timer, "0 1\n2 3\n" ) );
      assertFalse( exited );
      assertEquals( List.of( "The delta-t value is 0.0.\nDelta-t must be greater than zero." ), messages );
   }

   @Test
   public void timesOutOfOrderAreListedInTheOutputFile() throws Exception
   {
      String data = "0 1\n2 2\n2 3\n1 4\n";
      assertEquals( "Equal or decreasing series on line 3 with value of 2.0.\n"
         + "Equal or decreasing series on line 4 with value of 1.0.\n", run( start( 1, NO_TITLES, 0, 1 ), data ) );
      assertTrue( exited );
      Timer averaging = start( 1, NO_TITLES, 0, 1 );
      averaging.avgDupsBox.setState( true );
      // With averaging, the repeated time counts as a duplicate, so only the decreasing line is
      // listed.
      assertEquals( "Decreasing series on line 4 with value of 1.0.\n", run( averaging, data ) );
   }

   @Test
   public void startingTimeAtLastDataTimeWritesNothing() throws Exception
   {
      // A starting time equal to the last data time, 5, is refused after a message, and the
      // program exits.
      assertNull( run( start( 1, NO_TITLES, 5, 1 ), "0 1\n5 2\n" ) );
      assertTrue( exited );
      assertEquals( List.of( "Starting time equals or exceeds the\nfinal time value in the data file.\nNo output file will be written." ), messages );
   }

   @Test
   public void emptyDataFileReportsInputError() throws Exception
   {
      // Empty input fails the same way whether or not column titles are expected.
      for( int inputType : new int[] { TITLES, NO_TITLES } )
      {
         messages.clear();
         assertNull( run( start( 1, inputType, 0, 1 ), "" ) );
         assertTrue( exited );
         assertEquals( List.of( "Input data error encountered.\nPlease check the file and all\nthe associated data options." ), messages );
      }
   }

   @Test
   public void longInputAndOutputAreCut() throws Exception
   {
      StringBuilder data = new StringBuilder();
      // 20,001 lines, one over the read limit.
      for( int i = 0; i <= 20000; i++ )
      {
         data.append( i ).append( ' ' ).append( i ).append( '\n' );
      }
      String output = run( start( 1, NO_TITLES, 0, 0.5 ), data.toString() );
      // The 20,000 times read, 0 to 19999 at step 0.5, give 39,999 output rows, which are cut to
      // 30,000.
      assertEquals( List.of( "Input file exceeds 20,000 lines.\nOnly the first 20,000 are read in.",
         "Output series length is 39999.\nThe first 30,000 lines will be written." ), messages );
      String[] rows = output.split( "\n" );
      // 30,000 data rows plus the header line.
      assertEquals( 30001, rows.length );
      // The last kept row is row 29,999 from 0, at time 29,999 × 0.5 = 14999.5.
      assertEquals( "14999.50000000\t14999.50000000", rows[ 30000 ] );
   }
}
