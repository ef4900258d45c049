/*
 * Builds the main IDE window: a toolbar and menu bar above a vertical split whose top holds the
 * program editor and console and whose bottom holds the variable tables and the memory and
 * digital-output views. Menu items and toolbar buttons call shared private handlers for new, open,
 * save, clipboard, compile, run and debug. Most of those handlers return early while the run
 * button is disabled, so that button's enabled state gates editing during execution. The current
 * file is tracked twice: in openFile and as the title of editor tab 0, from which getProgramName
 * derives the program name. Text is read and written as UTF-8, through file choosers or by
 * dropping one file on the editor, and other classes reach the panels, buttons, editor and console
 * through the getters.
 */
package pico.orange.ide;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;

import pico.orange.basic.Executor;
import pico.orange.ide.console.Console;
import pico.orange.ide.editor.Editor;
import pico.orange.ide.editor.SyntaxDocument;
import pico.orange.ide.table.LedPanel;
import pico.orange.ide.table.MemTablePanel;
import pico.orange.ide.table.MemWTablePanel;
import pico.orange.ide.table.VarTablePanel;

public class Frame extends JFrame implements DropTargetListener {
  /**
   * Applied to both inner split panes and to the content pane.
   */
  private static final Color B_COLOR = new Color( 240, 240, 240 );
  
  JTabbedPane editorTab;
  /**
   * Starting point for the open and save choosers, first the process working directory. Opening or
   * dropping a file replaces it with that file, so the next chooser starts in the folder that
   * holds it.
   */
  File lastSelectedFile = new File(".");
  Editor editor;
  /**
   * File behind the editor text, or null when there is none. saveFile prompts for a target only
   * while this is null, and newFile sets it back to null.
   */
  private File openFile;
  private Console console;
  private VarTablePanel varTablePanel;
  private VarTablePanel localVarTablePanel;
  private MemTablePanel memTablePanel;
  private MemWTablePanel memWTablePanel;
  private LedPanel ledPanel;
  private JButton runButton;
  private JButton debugButton;
  private JButton goButton;
  private Debugger debugger;
  private Settings settings;
  
  public Frame(){
    // 設定
    settings = Settings.getInstance();
    // The flag is true only when the stored value is exactly Error, which is also the default when
    // the key is absent. Any other stored value turns it off. The three paths default to empty
    // strings.
    Config.isVariableUndefinedError = settings.getProperty( "VARIABLE_UNDEFINED", "Error" ).equals( "Error" );
    Config.intPath = settings.getProperty( "INT_PATH", "" );
    Config.exePath = settings.getProperty( "EXE_PATH", "" );
    Config.lstPath = settings.getProperty( "LST_PATH", "" );
    
    System.setProperty( "swing.noxp", "true" );
    // A failure to apply the system look and feel is ignored, leaving Swing's default look in
    // place.
    try{
      // システムのルック＆フィールを適用する．
      UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
    }catch( Exception e ){}
    
    ImageIcon icon = getImageIcon( "images/studio1.png" );
    setIconImage( icon.getImage() );
    
    setTitle( "ORANGE-studio PRO" );
    setJMenuBar( createMenuBar() );
    JToolBar toolBar = createToolBar();
    toolBar.setBackground( Config.TOOLBAR_BG_COLOR );
    
    setSize( 1024, 768 );
    
    JSplitPane innerPane1 = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT );
    JSplitPane innerPane2 = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT );
    // The top half pairs editor and console, and the bottom half pairs the variable tabs and
    // memory tabs.
    JSplitPane outerPane = new JSplitPane( JSplitPane.VERTICAL_SPLIT, innerPane1, innerPane2 );
    innerPane1.setBackground( B_COLOR );
    innerPane2.setBackground( B_COLOR );
    // Proportional divider positions are computed from the pane's current size, which is not known
    // yet during construction, so they are applied later on the event thread. With these values
    // the editor gets 65% of the top width, the variable tabs 35% of the bottom width, and the top
    // half 75% of the height.
    SwingUtilities.invokeLater( new Runnable() {
      public void run() {
        innerPane1.setDividerLocation( 0.65 );
        innerPane2.setDividerLocation( 0.35 );
        outerPane.setDividerLocation( 0.75 );
      }
    } );
    
    editorTab = new JTabbedPane( JTabbedPane.TOP );
    innerPane1.setLeftComponent( editorTab );
    JTabbedPane consoleTab = new JTabbedPane( JTabbedPane.TOP );
    innerPane1.setRightComponent( consoleTab );
    JTabbedPane varTab = new JTabbedPane( JTabbedPane.TOP );
    innerPane2.setLeftComponent( varTab );
    JTabbedPane memTab = new JTabbedPane( JTabbedPane.TOP );
    innerPane2.setRightComponent( memTab );
    
    // A zero minimum size lets a divider be dragged until these tab panes disappear entirely. The
    // editor tab keeps its default minimum.
    Dimension minimumSize = new Dimension( 0, 0 );
    consoleTab.setMinimumSize( minimumSize );
    varTab.setMinimumSize( minimumSize );
    memTab.setMinimumSize( minimumSize );
    
    editor = new Editor( new SyntaxDocument() );
    editor.setLineHighlighter();
    editor.setFont( Config.EDITOR_FONT );
    // The title プログラム marks an editor with no file behind it, and getProgramName checks for
    // exactly this text.
    editorTab.addTab( "プログラム", editor );
    editorTab.setForeground( Color.RED );
    
    console = new Console();
    consoleTab.setFont( Config.EDITOR_FONT );
    consoleTab.addTab( "コンソール", console );
    consoleTab.setForegroundAt( 0, Color.BLACK );
    consoleTab.setBackgroundAt( 0,  Config.TABBED_PANE_COLOR );
    
    // The two tables differ only in the boolean passed. The one built with true goes under the
    // local-variable tab.
    varTablePanel = new VarTablePanel( false );
    localVarTablePanel = new VarTablePanel( true );
    varTab.addTab( "変数", varTablePanel );
    varTab.addTab( "ローカル変数", localVarTablePanel );
    varTab.setBackgroundAt( 0, Config.TABBED_PANE_COLOR );
    // The selected tab gets TABBED_PANE_COLOR and every other tab gets TAB_COLOR. Because these
    // colours are set per tab, the listener below repeats the loop on each selection change.
    for( int i = 0; i < varTab.getTabCount(); i++ ){
      varTab.setBackgroundAt( i, (i == varTab.getSelectedIndex()) ? Config.TABBED_PANE_COLOR : Config.TAB_COLOR );
    }
    varTab.addChangeListener( new javax.swing.event.ChangeListener() {
      public void stateChanged( ChangeEvent e ){
        for( int i = 0; i < varTab.getTabCount(); i++ ){
          varTab.setBackgroundAt( i, (i == varTab.getSelectedIndex()) ? Config.TABBED_PANE_COLOR :Config.TAB_COLOR );
        }
      }
    } );
    
    memTablePanel = new MemTablePanel();
    // The word view is built from the byte panel's getVmem() result, so both memory tabs are tied
    // to what that panel returns.
    memWTablePanel = new MemWTablePanel( memTablePanel.getVmem() );
    ledPanel = new LedPanel();
    memTab.addTab( "メモリー配列(B)", memTablePanel );
    memTab.addTab( "メモリー配列(W)", memWTablePanel );
    memTab.addTab( "デジタル出力", ledPanel );
    for( int i = 0; i < memTab.getTabCount(); i++ ){
      memTab.setBackgroundAt( i, (i == memTab.getSelectedIndex()) ? Config.TABBED_PANE_COLOR : Config.TAB_COLOR );
    }
    memTab.addChangeListener( new javax.swing.event.ChangeListener() {
      public void stateChanged( ChangeEvent e ){
        for( int i = 0; i < memTab.getTabCount(); i++ ){
          memTab.setBackgroundAt( i, i == memTab.getSelectedIndex() ? Config.TABBED_PANE_COLOR : Config.TAB_COLOR );
        }
      }
    } );
    
    // A single space gives the bottom label one line of height. Empty text would collapse that
    // strip.
    JLabel label = new JLabel( " " );
    
    // 画面構成
    Container contentPane = getContentPane();
    contentPane.setLayout( new BorderLayout() );
    contentPane.add( toolBar, BorderLayout.NORTH );
    contentPane.add( outerPane, BorderLayout.CENTER );
    contentPane.add( label, BorderLayout.SOUTH );
    contentPane.setBackground( B_COLOR );
    
    // Closing the window ends the process at once with no save check, the same as the exit menu
    // item.
    addWindowListener( new WindowAdapter() {
      public void windowClosing( WindowEvent event ){
        System.exit( 0 );
      }
    } );
    
    // Drops onto the editor's text pane are handled by this frame's DropTargetListener methods at
    // the end of the class.
    new DropTarget( editor.getTextPane(), this );
    // Created after the toolbar has assigned runButton and goButton, and before the frame is
    // shown.
    debugger = new Debugger( this );
    setLocationRelativeTo( null );
    setVisible( true );
  }
  
  public VarTablePanel getVarTablePanel(){
    return varTablePanel;
  }
  
  public VarTablePanel getLocalVarTablePanel(){
    return localVarTablePanel;
  }
  
  public MemTablePanel getMemTablePanel(){
    return memTablePanel;
  }
  
  public MemWTablePanel getMemWTablePanel(){
    return memWTablePanel;
  }
  
  public LedPanel getLedPanel(){
    return ledPanel;
  }
  
  public JButton getRunButton(){
    return runButton;
  }
  
  public JButton getGoButton(){
    return goButton;
  }
  
  public JTabbedPane getEditorTab(){
    return editorTab;
  }
  
  public Editor getEditor(){
    return editor;
  }
  
  public Console getConsole(){
    return console;
  }
  
  /**
   * Reads the title of editor tab 0, which open, save and drop set to the full file path. If the
   * title is still the default one, the result is NO NAME. For a title of /work/blink.bas, false
   * gives blink and true gives /work/blink. Only the text from the last dot onward is cut off, and
   * a name without a dot is returned unchanged.
   */
  public String getProgramName( boolean isPath ){
    String s = editorTab.getTitleAt( 0 );
    if( s.equals( "プログラム" ) ) return "NO NAME";
    
    String fileName = isPath ? new File( s ).getPath() : new File( s ).getName();
    int index = fileName.lastIndexOf( '.' );
    if( index != -1 ){
      fileName = fileName.substring( 0, index );
    }
    return fileName;
  }
  
  /**
   * Listeners read runButton and debugger when clicked, not while the menu is built. This matters
   * because the constructor builds the menu bar before the toolbar and the debugger exist, so both
   * fields are still null here.
   */
  private JMenuBar createMenuBar(){
    JMenuBar menuBar = new JMenuBar();
    
    JMenu menuFile = new JMenu( "ファイル(F)" );
    menuFile.setMnemonic( 'F' );
    JMenuItem itemNew = new JMenuItem( "新規(N)", KeyEvent.VK_N );
    itemNew.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_N,
        ActionEvent.CTRL_MASK ) );
    itemNew.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent event ){
        // Each file, edit and build action returns while the run button is disabled. The stop
        // button is what enables it again.
        if( !runButton.isEnabled() ) return;
        newFile();
      }
    } );
    itemNew.setIcon( getImageIcon( "images/new.png" ) );
    menuFile.add( itemNew );
    
    JMenuItem itemOpen = new JMenuItem( "開く(O)" );
    itemOpen.setMnemonic( 'O' );
    itemOpen.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent event ){
        if( !runButton.isEnabled() ) return;
        openFile();
      }
    } );
    itemOpen.setIcon( getImageIcon( "images/open.png" ) );
    menuFile.add( itemOpen );
    
    JMenuItem itemSave = new JMenuItem( "保存(S)" );
    itemSave.setMnemonic( 'S' );
    itemSave.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent event ){
        if( !runButton.isEnabled() ) return;
        saveFile();
      }
    } );
    itemSave.setIcon( getImageIcon( "images/save.png" ) );
    menuFile.add( itemSave );
    
    menuFile.addSeparator();
    // Exit has a mnemonic but no accelerator, and it ends the process without checking for unsaved
    // text.
    JMenuItem itemExit = new JMenuItem( "終了(X)", KeyEvent.VK_X );
    itemExit.setIcon( getImageIcon( "images/close.png" ) );
    itemExit.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent event ){
        System.exit( 0 );
      }
    } );
    menuFile.add( itemExit );
    
    menuBar.add( menuFile );
    
    JMenu menuEdit = new JMenu( "編集(E)" );
    menuEdit.setMnemonic( 'E' );
    JMenuItem cut = new JMenuItem( "切り取り(T)", KeyEvent.VK_T );
    cut.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_X,
        ActionEvent.CTRL_MASK ) );
    cut.setIcon( getImageIcon( "images/cut.png" ) );
    cut.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent event ){
        if( !runButton.isEnabled() ) return;
        editor.getTextPane().cut();
      }
    } );
    menuEdit.add( cut );
    
    JMenuItem copy = new JMenuItem( "コピー(C)", KeyEvent.VK_C );
    copy.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_C,
        ActionEvent.CTRL_MASK ) );
    copy.setIcon( getImageIcon( "images/copy.png" ) );
    copy.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent event ){
        if( !runButton.isEnabled() ) return;
        editor.getTextPane().copy();
      }
    } );
    menuEdit.add( copy );
    
    // The mnemonic is Y while the accelerator is Ctrl+V.
    JMenuItem paste = new JMenuItem( "貼り付け(Y)", KeyEvent.VK_Y );
    paste.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_V,
        ActionEvent.CTRL_MASK ) );
    paste.setIcon( getImageIcon( "images/paste.png" ) );
    paste.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent event ){
        if( !runButton.isEnabled() ) return;
        editor.getTextPane().paste();
      }
    } );
    menuEdit.add( paste );
    
    menuBar.add( menuEdit );
    
    JMenu menuBuild = new JMenu( "ビルド(B)" );
    menuBuild.setMnemonic( 'B' );
    JMenuItem build = new JMenuItem( "ビルド(B)", KeyEvent.VK_B );
    build.setMnemonic( 'B' );
    build.setIcon( getImageIcon( "images/build.png" ) );
    build.addActionListener( new ActionListener(){
      public void actionPerformed( ActionEvent event ){
        if( !runButton.isEnabled() ) return;
        compile();
      }
    } );
    menuBuild.add( build );
    
    menuBar.add( menuBuild );
    
    JMenu menuRun = new JMenu( "実行(R)" );
    menuRun.setMnemonic( 'R' );
    JMenuItem run = new JMenuItem( "実行(R)", KeyEvent.VK_R );
    run.setMnemonic( 'R' );
    run.setIcon( getImageIcon( "images/run.png" ) );
    // Unlike the file and edit items, run and debug are not gated on runButton here.
    run.addActionListener( new ActionListener(){
      public void actionPerformed( ActionEvent event ){
        run();
      }
    } );
    menuRun.add( run );
    
    JMenuItem debug = new JMenuItem( "デバッグ(D)", KeyEvent.VK_D );
    debug.setMnemonic( 'D' );
    debug.setIcon( getImageIcon( "images/debug.png" ) );
    debug.addActionListener( new ActionListener(){
      public void actionPerformed( ActionEvent event ){
        debugger.debug();
      }
    } );
    menuRun.add( debug );
    
    menuBar.add( menuRun );
    
    JMenu menuHelp = new JMenu( "ヘルプ(H)" );
    menuHelp.setMnemonic( 'H' );
    JMenuItem itemAbout = new JMenuItem( "ORANGE-studioについて(A)", KeyEvent.VK_A );
    itemAbout.setIcon( getImageIcon( "images/about.png" ) );
    itemAbout.addActionListener( new ActionListener(){
      public void actionPerformed( ActionEvent event ){
        // The icon is loaded again each time the dialog opens.
        ImageIcon icon = getImageIcon( "images/studio1.png" );
        JOptionPane.showMessageDialog( Frame.this, "Ver 2.00β Copyright(C) 2018 Sample Example Corp.", "ORANGE-studio PRO", JOptionPane.INFORMATION_MESSAGE, icon );
      }
    } );
    menuHelp.add( itemAbout );
    
    menuBar.add( menuHelp );
    return menuBar;
  }
  
  /**
   * Assigns runButton, debugButton and goButton, which the menu listeners and the getters depend
   * on. It therefore has to run before any of those listeners can fire.
   */
  private JToolBar createToolBar(){
    JToolBar toolBar = new JToolBar();
    toolBar.setFloatable( false );
    
    JButton newButton = new JButton( getImageIcon( "images/new.png" ) );
    newButton.setToolTipText( "新規" );
    newButton.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent event ){
        if( !runButton.isEnabled() ) return;
        newFile();
      }
    } );
    toolBar.add( newButton );
    
    JButton open = new JButton( getImageIcon( "images/open.png" ) );
    open.setToolTipText( "開く" );
    open.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent event ){
        if( !runButton.isEnabled() ) return;
        openFile();
      }
    } );
    toolBar.add( open );
    
    JButton save = new JButton( getImageIcon( "images/save.png" ) );
    save.setToolTipText( "保存" );
    save.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent event ){
        if( !runButton.isEnabled() ) return;
        saveFile();
      }
    } );
    toolBar.add( save );
    toolBar.addSeparator();
    
    JButton cut = new JButton( getImageIcon( "images/cut.png" ) );
    cut.setToolTipText( "切り取り" );
    cut.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent event ){
        if( !runButton.isEnabled() ) return;
        editor.getTextPane().cut();
      }
    } );
    toolBar.add( cut );
    
    JButton copy = new JButton( getImageIcon( "images/copy.png" ) );
    copy.setToolTipText( "コピー" );
    copy.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent event ){
        if( !runButton.isEnabled() ) return;
        editor.getTextPane().copy();
      }
    } );
    toolBar.add( copy );
    
    JButton paste = new JButton( getImageIcon( "images/paste.png" ) );
    paste.setToolTipText( "貼り付け" );
    paste.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent event ){
        if( !runButton.isEnabled() ) return;
        editor.getTextPane().paste();
      }
    } );
    toolBar.add( paste );
    toolBar.addSeparator();
    
    JButton build = new JButton( getImageIcon( "images/build.png" ) );
    build.setToolTipText( "コンパイル" );
    build.addActionListener( new ActionListener(){
      public void actionPerformed( ActionEvent event ){
        if( !runButton.isEnabled() ) return;
        compile();
      }
    } );
    toolBar.add( build );
    
    toolBar.addSeparator();
    
    runButton = new JButton( getImageIcon( "images/run.png" ) );
    runButton.setToolTipText( "実行" );
    runButton.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent event ){
        run();
      }
    } );
    toolBar.add( runButton );
    
    debugButton = new JButton( getImageIcon( "images/debug.png" ) );
    debugButton.setToolTipText( "デバッグ" );
    debugButton.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent event ){
        debugger.debug();
      }
    } );
    toolBar.add( debugButton );
    
    goButton = new JButton( getImageIcon( "images/trace.png" ) );
    // Go starts disabled, and stop disables it again. getGoButton exposes the button to other
    // classes.
    goButton.setEnabled( false );
    goButton.setToolTipText( "再開" );
    goButton.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent event ){
        debugger.go();
      }
    } );
    toolBar.add( goButton );
    
    JButton stop = new JButton( getImageIcon( "images/stop.png" ) );
    stop.setToolTipText( "中止" );
    stop.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent event ){
        // Stopping halts the executor and removes the editor tab at index 1 when there is more
        // than one tab. It then re-enables run, which lifts the gate on the other actions, turns
        // go off and sets the debugger status to 0.
        Executor.stop();
        if( 1 < editorTab.getTabCount() ) editorTab.remove( 1 );
        runButton.setEnabled( true );
        goButton.setEnabled( false );
        debugger.setStatus( 0 );
      }
    } );
    toolBar.add( stop );
    toolBar.addSeparator();
    
    JButton cls = new JButton( getImageIcon( "images/cls.png" ) );
    cls.setToolTipText( "コンソールのクリア" );
    cls.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent event ){
        // Clearing the console is not gated, so it also works during a run.
        console.cls();
      }
    } );
    toolBar.add( cls );
    toolBar.addSeparator();
    
    JButton settingButton = new JButton( getImageIcon( "images/config.png" ) );
    settingButton.setToolTipText( "設定" );
    settingButton.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent event ){
        // The settings dialog is gated like the file actions and opens only while the run button
        // is enabled.
        if( !runButton.isEnabled() ) return;
        new SettingDialog( Frame.this );
      }
    } );
    toolBar.add( settingButton );
    return toolBar;
  }
  
  /**
   * Looks the path up on the class path first. If it is not found there, the icon is built from
   * the same string treated as a file path relative to the working directory. A found resource is
   * read through URL.getContent(), cast to ImageProducer and turned into an image by this frame;
   * an IOException is only printed.
   */
  private ImageIcon getImageIcon( String path ){
    Image image = null;
    
    URL url = getClass().getClassLoader().getResource( path );
    if( url == null ){
      return new ImageIcon( path );
    }
    
    try{
      image = createImage( (ImageProducer)url.getContent() );
    }catch( IOException e ){
      e.printStackTrace();
    }
    return new ImageIcon( image );
  }
  
  /**
   * Discards the text without a save check. The default title makes getProgramName return NO NAME,
   * and the null openFile makes the next save ask for a file.
   */
  private void newFile(){
    // addTab appends, so the editor returns to index 0 only when it was the sole tab.
    editorTab.remove( 0 );
    editorTab.addTab( "プログラム", editor );
    editor.setText( "" );
    openFile = null;
  }
  
  /**
   * Cancelling the dialog, or naming a file that does not exist, changes nothing.
   */
  private void openFile(){
    JFileChooser filechooser = new JFileChooser( lastSelectedFile );
    
    int selected = filechooser.showOpenDialog( this );
    if( selected == JFileChooser.APPROVE_OPTION ){
      File file = filechooser.getSelectedFile();
      if( !file.exists() ) return;
      
      // Recorded before reading, so the next chooser starts in this directory even if loading
      // fails.
      lastSelectedFile = file;
      
      try{
        String path = lastSelectedFile.getPath();
        // The file is read before the tab is touched, so an IOException leaves the title, the text
        // and openFile as they were.
        String text = loadFile( path );
        editorTab.remove( 0 );
        editorTab.addTab( path, editor );
        editor.setText( text );
        openFile = file;
      }catch( IOException e ){
        e.printStackTrace();
      }
    }
  }
  
  /**
   * On success the tab title becomes the file path and openFile is set, so later saves go straight
   * to the same file without a dialog.
   */
  private void saveFile(){
    File file = openFile;
    
    if( file == null ){
      JFileChooser filechooser = new JFileChooser( lastSelectedFile );
      
      int selected = filechooser.showSaveDialog( this );
      if( selected != JFileChooser.APPROVE_OPTION ) return;
      
      file = filechooser.getSelectedFile();
      // Files.write given only TRUNCATE_EXISTING does not create a missing file, so a new target
      // is created first. If creation fails, the error is printed and the save is dropped without
      // a dialog.
      if( !file.exists() ){
        try{
          file = Files.createFile( file.toPath() ).toFile();
        }catch( IOException e ){
          e.printStackTrace();
          return;
        }
      }
      
    }
    
    try{
      // The old contents are truncated, so a shorter text leaves no stale trailing bytes. If
      // openFile was deleted since it was opened, this write fails and the error dialog below
      // appears.
      Files.write( file.toPath(), editor.getText().getBytes( StandardCharsets.UTF_8 ), StandardOpenOption.TRUNCATE_EXISTING );
    }catch( IOException e ){
      e.printStackTrace();
      JOptionPane.showMessageDialog( this, "保存できませんでした。\n" + e, "ORANGE-studio PRO", JOptionPane.ERROR_MESSAGE );
      return;
    }
    
    // Reached only after a successful write, so a failed save keeps the old title and openFile.
    editorTab.remove( 0 );
    editorTab.addTab( file.getPath(), editor );
    
    openFile = file;
  }
  
  /**
   * Takes a snapshot of the editor text and starts a RunWorker on it with false. run below differs
   * only in passing true. Neither method looks at the worker's result.
   */
  private void compile(){
    String src = editor.getText();
    RunWorker worker = new RunWorker( src, this, false );
    worker.execute();
  }
  
  private void run(){
    String src = editor.getText();
    RunWorker worker = new RunWorker( src, this, true );
    worker.execute();
  }
  
  /**
   * ファイルを読み込む
   */
  String loadFile( String path ) throws IOException {
    // Reads the whole file into memory and decodes it as UTF-8, matching saveFile. Bytes that are
    // not valid UTF-8 become replacement characters.
    return new String( Files.readAllBytes( Paths.get( path ) ), StandardCharsets.UTF_8 );
  }
  
  /**
   * エディタにドラッグしてきた時の処理
   */
  public void dragEnter( DropTargetDragEvent dtde ){
    // Every drag is accepted as a copy whatever it carries. The data type is checked only in drop.
    dtde.acceptDrag( DnDConstants.ACTION_COPY );
  }
  
  /**
   * Neither leaving the editor nor hovering over it needs any action.
   */
  public void dragExit( DropTargetEvent dte ){}
  public void dragOver( DropTargetDragEvent dtde ){}
  
  /**
   * Loads a single dropped file like openFile, but it is not gated on the run button. Data that is
   * not a file list is rejected. A drop of two or more files is accepted but reported as
   * unsuccessful. A single directory is ignored yet still reported as a completed drop.
   */
  public void drop( DropTargetDropEvent dtde ){
    try{
      Transferable tr = dtde.getTransferable();
      if( tr.isDataFlavorSupported( DataFlavor.javaFileListFlavor ) ){
        dtde.acceptDrop( DnDConstants.ACTION_COPY_OR_MOVE );
        List fileList = (List)tr.getTransferData( DataFlavor.javaFileListFlavor );
        
        if( fileList.size() == 1 ){
          File file = (File)fileList.get( 0 );
          if( !file.isDirectory() ){
            lastSelectedFile = file;
            String path = lastSelectedFile.getPath();
            // The file is read before the tab changes, so a read failure leaves the editor as it
            // was and ends in a rejected drop.
            String text = loadFile( path );
            editorTab.remove( 0 );
            // insertTab at index 0 keeps the editor first even when a second tab exists, which
            // getProgramName relies on.
            editorTab.insertTab( path, null, editor, null, 0 );
            editor.setText( text );
            openFile = file;
          }
          dtde.getDropTargetContext().dropComplete( true );
        }else{
          dtde.getDropTargetContext().dropComplete( false );
        }
      }else{
        dtde.rejectDrop();
      }
    }catch( IOException ioe ){
      dtde.rejectDrop();
    }catch( UnsupportedFlavorException ufe ){
      dtde.rejectDrop();
    }
  }
  
  public void dropActionChanged( DropTargetDragEvent dtde ){}
}
