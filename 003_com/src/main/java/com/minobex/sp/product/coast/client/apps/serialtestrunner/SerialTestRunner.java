/*
 * Provides a Swing internal frame for building, saving and running a serial test runner
 * configuration. The user either lists test sessions in an explicit order or picks a library whose
 * sessions are loaded from the repository, then sets an execution count and optional stop and
 * abort limits in minutes. Run and Save both go through buildRequest, which checks the inputs and
 * packs them into a SerialTestRunnerInfo; the request is then sent to the server through
 * ServerConnection with a handler object that receives this frame. The field sessionId holds the
 * running session's id, or -1 when none runs, and updateControls derives every button's enabled
 * state from it, from the source radio buttons and from abortRequested. populateFields loads the
 * window from config and must run after config is assigned.
 */
package com.minobex.sp.product.coast.client.apps.serialtestrunner;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.ProgressDialog;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.client.RepositoryQuery;
import com.minobex.sp.product.coast.client.LibraryTable;
import com.minobex.sp.product.coast.client.RepositoryItemDialog;
import com.minobex.sp.product.coast.client.RepositoryItemDialog2;
import com.minobex.sp.product.coast.client.ConfigInfoCache;
import com.minobex.sp.product.coast.client.LibraryChooser;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.RunscrRequestID;
import com.minobex.sp.product.coast.comm.xml.apps.str.RunSerialSessionReqMessage;
import com.minobex.sp.product.coast.comm.xml.apps.str.RunSerialSessionRspMessage;
import com.minobex.sp.product.coast.comm.xml.apps.str.SerialTestRunnerInfo;
import com.minobex.sp.product.coast.comm.xml.apps.str.SerialTestRunnerInfoElement;
import com.minobex.sp.product.coast.comm.xml.apps.str.CommandSerialSessionReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.SaveRepositoryItemReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.SaveRepositoryItemRspMessage;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

public class SerialTestRunner extends SSEJInternalFrame implements ActionListener {

  /**
   * Headers of the explicit test list; TestTableModel takes both its column count and its column
   * names from this array, so the two always agree.
   */
  static final String[] columnNames = {"Library", "Name", "Keywords", "Description"};
  /**
   * Static, so one icon is shared by every runner window; the constructor passes the current value
   * to loadIcon and stores what comes back.
   */
  private static ImageIcon frameIcon = null;
  private final RepositoryQuery repositoryQuery = new RepositoryQuery();
  /**
   * Filled from the library cache in populateFields.
   */
  private final Collection<LibraryInfo> libraries = new ArrayList<>();
  /**
   * Backing list for libraryTable when a whole library is the source; loadLibraryTests refills it,
   * and buildRequest refuses library mode while it is empty.
   */
  private final Vector<RepositoryItemInfo> libraryTests = new Vector<>();
  // -1: no session running, >0: ID of the started session
  private int sessionId = -1;
  /**
   * Configuration being edited; populateFields reads it, and the radio, library and save actions
   * write into it.
   */
  SerialTestRunnerInfo config;
  /**
   * True only when config was loaded with repository info (see populateFields), and Run, Stop and
   * Abort stay disabled while it is false.
   */
  boolean hasSource = false;
  /**
   * Set by every editing action and reset by populateFields; dispose asks for confirmation while
   * it is true.
   */
  boolean modified = false;
  // set once an abort has been requested for the running session
  private boolean abortRequested = false;
  /**
   * Shows testTable or libraryTable depending on which source radio button is selected.
   */
  private final JScrollPane scrollPane = new JScrollPane();
  private final TestTableModel testTableModel;
  private final JTable testTable;
  private final LibraryTable libraryTable;
  private final JPanel topPanel = new JPanel();
  private final JButton addButton = new JButton();
  private final JButton removeButton = new JButton();
  private final JButton moveUpButton = new JButton();
  private final JButton moveDownButton = new JButton();
  private final JPanel bottomPanel = new JPanel();
  private final JButton abortButton = new JButton("Abort");
  private final JButton runButton = new JButton("Run");
  private final JButton stopButton = new JButton("Stop");
  private final JButton closeButton = new JButton("Close");
  private final JButton saveButton = new JButton("Save");
  private final ButtonGroup sourceGroup = new ButtonGroup();
  private final JRadioButton specifyTestsButton = new JRadioButton("Specify Test Sessions");
  private final JRadioButton libraryRadio = new JRadioButton("All Test Sessions in Library");
  private final JTextField libraryNameField = new JTextField();
  private final JButton chooseLibraryButton = new JButton("...");
  private final LibraryChooser libraryChooser;
  private final JLabel executionsLabel = new JLabel("Number of Executions");
  /**
   * Execution count field; buildRequest accepts 0 to 65535, and its tooltip says 0 means endless
   * repeats.
   */
  private final LongTextField executionsField = new LongTextField(5, false);
  private final JCheckBox stopAfterCheck = new JCheckBox("Stop");
  private final JLabel stopMinsLabel = new JLabel("Mins");
  private final JSpinner stopMinsSpinner = new JSpinner();
  private final JCheckBox abortAfterCheck = new JCheckBox("Abort");
  private final JLabel abortMinsLabel = new JLabel("Mins");
  private final JSpinner abortMinsSpinner = new JSpinner();

  /**
   * config2 provides the sort info for libraryTable here and then becomes config; jbInit must
   * build the layout before populateFields fills it, and the progress dialog is closed in the
   * finally block so it closes even if setup throws.
   */
  public SerialTestRunner(ProgressDialog progress, SerialTestRunnerInfo config2) {
    testTableModel = new TestTableModel();
    testTable = new JTable(testTableModel);
    var filter = new LibraryInfo.Filter(14);
    libraryChooser = new LibraryChooser(null, filter);
    // Each selection change in the test list re-runs updateControls, which keeps Remove and the
    // move buttons in step with the selected rows.
    testTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      @Override
      public final void valueChanged(ListSelectionEvent e) {
        updateControls();
      }
    });

    // The Library column is held between 100 and 300 pixels (preferred 200); the other three only
    // get a 100-pixel minimum.
    TableColumn column = testTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(200);
    column.setMinWidth(100);
    column.setMaxWidth(300);
    column = testTable.getColumnModel().getColumn(1);
    column.setMinWidth(100);
    column = testTable.getColumnModel().getColumn(2);
    column.setMinWidth(100);
    column = testTable.getColumnModel().getColumn(3);
    column.setMinWidth(100);
    libraryTable = new LibraryTable(config2.getSortInfo());
    libraryTable.setShowGrid(true);

    frameIcon = loadIcon(frameIcon, "/str-16.png");

    try {
      jbInit();
      // config is assigned only after jbInit, so an exception thrown during layout leaves it null
      // and populateFields is skipped.
      config = config2;
      populateFields();
      setHelpTopic("help/start/scheduler/serial_test_runner.htm", MainMenu.getInstance());
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      progress.close();
    }
  }

  // ====================================================================================================================
  @Override
  public void actionPerformed(ActionEvent e) {
    // Each button or radio button that registered this frame lands here. The branches that return
    // handle their own control refresh; the source-radio and library-choice branches, and action
    // events from the stop and abort checkboxes, which match no branch, fall through to the
    // updateControls call at the end, which is how ticking a checkbox enables its minutes spinner.
    if (e.getSource() == addButton) {
      ClientLog.log("STR.AddTest " + getTitle());
      // Get the current list of libraries

      var libraries = ConfigInfoCache.getInstance().getLibraries(false, true, true);

      // Pop up a library item dialog for the user to select one or more library items
      RepositoryItemInfo[] items = RepositoryItemDialog.selectItems(MainMenu.getInstance(), "Test Session(s) Chooser", 0, true, null, null, libraries);

      // Add any/all sessions specified by the user to the table, if any
      if (items != null) {
        // Items are appended in the order the dialog returns them, after any tests already in the
        // list.
        for (int i = 0; i < items.length; i++) {
          testTableModel.tests.add(items[i]);
          testTableModel.fireTableDataChanged();
          modified = true;
        }
        updateControls();
      }
      return;
    } else if (e.getSource() == removeButton) {
      ClientLog.log("STR.RemoveTest " + getTitle());
      // Delete selected test sessions
      TableUtil.DeleteSelectedRows(testTable, testTableModel);
      modified = true;
      updateControls();
      return;
    } else if (e.getSource() == moveUpButton) {
      ClientLog.log("STR.MoveUp " + getTitle());

      // Move selected test sessions up
      int[] selRows = testTable.getSelectedRows();
      // selRows is ascending, so selRows[0] > 0 means the topmost selected row is not already at
      // the top; for example, selecting rows {0, 2} does nothing.
      if (selRows.length > 0 && selRows[0] > 0) {
        // Persist any edits currently in progress
        TableUtil.CompleteEdits(testTable);

        // Move them up
        boolean[] bSels = TableUtil.MoveUp(selRows, testTableModel.tests);
        // The list is reordered before the table is told, and JTable clears its selection on a
        // full data-changed event, which is why the selection is recomputed and restored
        // afterwards.
        testTableModel.fireTableDataChanged();
        // Shifts the saved row indices by the same move, using the flags returned by the list
        // move, so the same tests stay selected.
        TableUtil.MoveUp(bSels, selRows);

        // Restore selected rows
        TableUtil.UpdateSelectedRows(selRows, testTable.getSelectionModel());

        // Scroll the last selected row into view
        testTable.scrollRectToVisible(testTable.getCellRect(selRows[selRows.length - 1], 0, true));
        modified = true;
        updateControls();
      }
      return;
    } else if (e.getSource() == moveDownButton) {
      ClientLog.log("STR.MoveDown " + getTitle());

      // Move selected test sessions down
      int[] selRows = testTable.getSelectedRows();
      // Mirror of the move-up test: the bottom selected row must have a row below it, e.g. with 5
      // rows a selection ending at index 4 does nothing.
      if (selRows.length > 0 && selRows[selRows.length - 1] + 1 < testTable.getRowCount()) {
        // Persist any edits currently in progress
        TableUtil.CompleteEdits(testTable);

        // Move them down
        boolean[] bSels = TableUtil.MoveDown(selRows, testTableModel.tests);
        testTableModel.fireTableDataChanged();
        TableUtil.MoveDown(bSels, selRows);

        // Restore selected rows
        TableUtil.UpdateSelectedRows(selRows, testTable.getSelectionModel());

        // Scroll the last selected row into view
        testTable.scrollRectToVisible(testTable.getCellRect(selRows[selRows.length - 1], 0, true));
        modified = true;
        updateControls();
      }
      return;
    } else if (e.getSource() == specifyTestsButton) {
      ClientLog.log("STR.chooseTests " + getTitle());
      scrollPane.setViewportView(testTable);
      config.setLibraryType(false);
      modified = true;
    } else if (e.getSource() == libraryRadio) {
      ClientLog.log("STR.chooseLibrary " + getTitle());
      // A library is asked for only when config has none yet; cancelling or choosing nothing
      // switches the radio back to the explicit list and returns before the view changes.
      if (config.getLibrary().getName().isEmpty()) {
        int option = JOptionPane.showConfirmDialog(chooseLibraryButton, libraryChooser, "Select Library", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        LibraryInfo libInfo = libraryChooser.getSelectedLibrary();
        if (option != JOptionPane.OK_OPTION || libInfo == null) {
          specifyTestsButton.setSelected(true);
          return;
        }
        libraryNameField.setText(libInfo.getName());

        config.setLibraryType(true);
        config.setLibrary(libInfo);
        loadLibraryTests();
      }
      scrollPane.setViewportView(libraryTable);
      modified = true;
    } else if (e.getSource() == chooseLibraryButton) {
      ClientLog.log("STR.switchLibrary " + getTitle());
      // Unlike the radio branch, this always opens the chooser, and cancelling leaves the current
      // library and modified flag untouched.
      int option = JOptionPane.showConfirmDialog(chooseLibraryButton, libraryChooser, "Select Library", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
      LibraryInfo libInfo = libraryChooser.getSelectedLibrary();
      if (option != JOptionPane.OK_OPTION || libInfo == null) {
        return;
      }
      libraryNameField.setText(libInfo.getName());
      config.setLibrary(libInfo);
      loadLibraryTests();
      modified = true;
    } else if (e.getSource() == abortButton) {
      ClientLog.log("STR.Abort " + getTitle());
      // The first Abort sends the command and marks abortRequested, which disables Stop; a second
      // Abort sends the command again and then clears the local session state so Run becomes
      // available again.
      if (sessionId > 0) {
        String err = sendSessionCommand(Abort);
        if (err != null) {
          showError("Error sending Abort Session request to the server: " + err);
        } else if (!abortRequested) {
          abortRequested = true;
          updateControls();
        } else {
          sessionId = -1;
          abortRequested = false;
          updateTitle();
          updateControls();
        }
      } else {
        showError("Serial Test Runner session is not currently active");
      }
      return;
    } else if (e.getSource() == stopButton) {
      ClientLog.log("STR.Stop " + getTitle());
      if (sessionId > 0) {
        String err = sendSessionCommand(Stop);
        if (err != null) {
          showError("Error sending Stop Session request to the server: " + err);
        }
      } else {
        showError("Serial Test Runner session is not currently active");
      }
      return;
    } else if (e.getSource() == runButton) {
      ClientLog.log("STR.Run " + getTitle());
      SerialTestRunnerInfoElement runnerSettingsHolder = new SerialTestRunnerInfoElement();

      // Nothing is sent when validation fails, because buildRequest has already shown the error;
      // on success sessionId is set later by onRunStarted, not here.
      if (buildRequest(runnerSettingsHolder)) {
        RunSerialSessionReqMessage request = new RunSerialSessionReqMessage();
        request.setSessionInfo(runnerSettingsHolder.getSessionInfo());
        String msg = request.formatMessage(true);
        SerialTestRunnerRunResponseHandler handler = new SerialTestRunnerRunResponseHandler(this);
        ServerConnection sc = ServerConnection.getInstance();
        int id = sc.sendRequest(1, RunscrRequestID.RUN_SERIAL_TEST_RUNNER_REQUEST, "runscr", msg, handler, 300000L);
        // sendRequest returns -1 when the request could not be sent, and only then is the
        // connection's last error read.
        String err = (id == -1) ? sc.getLastError() : null;
        if (err != null) {
          showError("Error sending Run Session request to the server: " + err);
        }
      }
      return;
    } else if (e.getSource() == saveButton) {
      ClientLog.log("STR.Save " + getTitle());
      int currentRepoId = -1;
      // The existing repository uid is passed to the save dialog only when config already has a
      // stored item with a positive id; a new configuration passes -1.
      if (null != config.getCommon() && config.getCommon().getId() > 0) {
        currentRepoId = config.getCommon().getUid();
      }

      SerialTestRunnerInfoElement runnerSettings = new SerialTestRunnerInfoElement();
      // Validation runs before the save dialog opens, so bad input is reported without asking for
      // a name.
      if (buildRequest(runnerSettings)) {
        // Pop up a library item dialog so the user can select an existing library item to replace or enter a new name
        RepositoryItemDialog2 dialog = new RepositoryItemDialog2(MainMenu.getInstance(), "Save Serial Test Runner", 14, currentRepoId, config.getCommon());
        Point loc = new Point(getLocationOnScreen());
        loc.x += 75;
        loc.y += 50;
        dialog.setLocation(loc);

        // A null result means the dialog was cancelled and nothing is saved.
        RepositoryItemInfo newRepoObj = dialog.showModal(14);
        if (newRepoObj != null) {
          if (config.getCommon() == null) {
            config.createRepositoryInfo();
          }
          // The chosen item is given config's current id before its values are copied in, so
          // config keeps its own id after the copy.
          newRepoObj.setId(config.getCommon().getId());
          config.getCommon().copyFrom(newRepoObj);
          // Save with the user-selected name
          saveSession(false);
        }
      }
      return;
    } else if (e.getSource() == closeButton) {
      ClientLog.log("STR.Close " + getTitle());
      dispose();
      return;
    }
    updateControls();
  }

  /**
   * Recomputes every control's enabled state from the frame's enabled flag, whether a session runs
   * (sessionId > 0), the selected source radio button and the checkboxes. For example, with a
   * saved configuration running and no abort requested, Abort and Stop are on and Run is off;
   * after one Abort click only Abort stays on.
   */
  public final void updateControls() {
    boolean enabled = this.isEnabled();
    boolean isRunning = sessionId > 0;
    scrollPane.setEnabled(true);
    // The library table is always disabled, so a library-based list is shown but cannot be edited
    // here.
    libraryTable.setEnabled(false);
    specifyTestsButton.setEnabled(enabled && !isRunning);
    libraryRadio.setEnabled(enabled && !isRunning);
    libraryNameField.setEnabled(false);
    // The library name field is never editable; its greyed text turns black only while library
    // mode is selected, to show that it applies.
    libraryNameField.setDisabledTextColor(libraryRadio.isSelected() ? Color.BLACK : Color.GRAY);
    chooseLibraryButton.setEnabled(enabled && !isRunning && libraryRadio.isSelected());
    executionsLabel.setEnabled(enabled);
    executionsField.setEnabled(enabled);
    stopAfterCheck.setEnabled(enabled);
    stopMinsLabel.setEnabled(stopAfterCheck.isEnabled() && stopAfterCheck.isSelected());
    stopMinsSpinner.setEnabled(stopAfterCheck.isEnabled() && stopAfterCheck.isSelected());
    abortAfterCheck.setEnabled(enabled);
    abortMinsLabel.setEnabled(abortAfterCheck.isEnabled() && abortAfterCheck.isSelected());
    abortMinsSpinner.setEnabled(abortAfterCheck.isEnabled() && abortAfterCheck.isSelected());
    addButton.setEnabled(enabled && !isRunning && specifyTestsButton.isSelected());
    removeButton.setEnabled(enabled && !isRunning && specifyTestsButton.isSelected() && testTable.getSelectedRowCount() > 0);
    moveUpButton.setEnabled(enabled && !isRunning && specifyTestsButton.isSelected() && SerialTestRunner.isValidRow(testTable.getSelectedRow()));
    moveDownButton.setEnabled(enabled && !isRunning && specifyTestsButton.isSelected() && canMoveDown(testTable.getSelectedRows()));
    saveButton.setEnabled(enabled);
    runButton.setEnabled(enabled && hasSource && !isRunning);
    abortButton.setEnabled(enabled && hasSource && isRunning);
    stopButton.setEnabled(enabled && hasSource && !abortRequested && isRunning);
  }

  /**
   * Takes the lowest selected row from getSelectedRow, which is -1 when nothing is selected; only
   * rows below the first can move up.
   */
  private static boolean isValidRow(int row) {
    return row > 0;
  }

  /**
   * Uses the highest selected row, e.g. with 4 tests a selection ending at row 2 can move down (2
   * < 3), one ending at row 3 cannot.
   */
  private boolean canMoveDown(int[] selRows) {
    if (selRows == null || selRows.length <= 0) {
      return false;
    }
    int row = selRows[selRows.length - 1]; // highest selected row
    return row >= 0 && row < (testTableModel.tests.size() - 1);
  }

  // ====================================================================================================================

  final void saveSession(boolean reformat) {
    // Validates and packs the form the same way Run does, so a form that fails validation is never
    // saved.
    var runnerSettingsHolder = new SerialTestRunnerInfoElement();
    if (!this.buildRequest(runnerSettingsHolder)) {
      return;
    }

    var request = new SaveRepositoryItemReqMessage();
    var result = new SaveRepositoryItemRspMessage();
    var progressOptions = new StatusListener();
    // The packed settings are carried as the enclosed item of a generic repository save request,
    // and reformat is passed through as its forced flag.
    request.setEnclosedItem(runnerSettingsHolder.formatElement());
    request.setForced(reformat);
    var progress = new ProgressDialog(MainMenu.getInstance(), "Title", "Saving Serial Test Runner", progressOptions);
    // The progress text is set through invokeLater, so when sending fails the close queued below
    // runs after this set-up.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public final void run() {
        progress.init("Saving Serial Test Runner Status", "");
        progress.update("Sending Data to TAS");
      }
    });
    // The handler receives both the progress dialog and the response object; this method closes
    // the dialog only when the request could not be sent.
    SerialTestRunnerSaveResponseHandler handler = new SerialTestRunnerSaveResponseHandler(this, progress, result);
    int id = ServerConnection.getInstance().sendRequest(0, RunscrRequestID.SAVE_SERIAL_TEST_RUNNER_REQUEST, "runscr", request.formatMessage(true), handler, 240000L);
    if (id == -1) {
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public final void run() {
          progress.close();
        }
      });
      showError("Error sending Save Session request to the server: " + ServerConnection.getInstance().getLastError());
    }
  }

  /**
   * Only a 200 reply changes state: its body is parsed for the run id, which becomes sessionId and
   * switches the controls to running mode; a body that fails to parse is shown as an error and the
   * state stays idle.
   */
  final void onRunStarted(ServerResponse resp) {
    RunSerialSessionRspMessage response = new RunSerialSessionRspMessage();
    if (resp.getCode() == 100) {
    } else if (resp.getCode() == 350) {
    } else if (resp.getCode() == 200) {
      if (!response.parseMessage(resp.getData())) {
        showError(response.getErrorMessage());
        return;
      }
      sessionId = response.getRunId();
      updateControls();
    }
  }

  /**
   * Command types sent in CommandSerialSessionReqMessage; Stop is 1 and Abort is 2.
   */
  private final static int Stop = 1;
  private final static int Abort = 2;

  /**
   * Sends a Stop or Abort command for the current sessionId and returns the connection's last
   * error when sending failed, or null once it is queued; the server's answer goes to the stop
   * response handler.
   */
  private String sendSessionCommand(int event /** Stop, Abort */
  ) {
    CommandSerialSessionReqMessage request;

    request = new CommandSerialSessionReqMessage();
    request.setRunId(sessionId);
    request.setType(event);
    ServerConnection sc;
    String err = null;
    SerialTestRunnerStopResponseHandler handler = new SerialTestRunnerStopResponseHandler(this);
    int id = (sc = ServerConnection.getInstance()).sendRequest(0, RunscrRequestID.ACTION_SERIAL_TEST_RUNNER_REQUEST, "runscr", request.formatMessage(true), handler, 240000L);
    return (id == -1) ? sc.getLastError() : err;
  }

  /**
   * A 200 reply (the TAS has stopped or aborted the run) and a 202 reply reporting that the session
   * is no longer running reset the local state so Run is enabled again. The message is shown for
   * every 202 reply.
   */
  final void handleStatusResponse(ServerResponse resp) {
    // Operator precedence makes this 200 OR (202 AND "is no longer running"), so any 200 resets
    // the state but a 202 does so only when its message says so.
    if (resp.getCode() == 200 || resp.getCode() == 202 && resp.getMessage().contains("is no longer running")) {
      sessionId = -1;
      abortRequested = false;
      updateTitle();
      updateControls();
    }
    if (resp.getCode() == 202) {
      showError(resp.getMessage());
    }
  }

  /**
   * Checks the form and builds a SerialTestRunnerInfo inside the holder, returning false after
   * showing an error on the first invalid input. The current sessionId is included, so a request
   * built while idle carries -1.
   */
  private boolean buildRequest(SerialTestRunnerInfoElement runnerSettingsHolder) {
    var sessionRequest = new SerialTestRunnerInfo();
    Number stopNum, abortNum;

    sessionRequest.setRunId(sessionId);

    try {
      // getGTEandLTE enforces 0 to 65535 and throws a ValidationException whose message is shown
      // to the user.
      sessionRequest.setNumExecutions(executionsField.getGTEandLTE("# of Executions", 0L, 65535L).intValue());
    } catch (ValidationException ve) {
      showError(ve.getMessage());
      return false;
    }

    try {
      // A ParseException here leaves the spinner on its last committed value, which is what gets
      // read below.
      stopMinsSpinner.commitEdit();
      abortMinsSpinner.commitEdit();
    } catch (ParseException pe) {// Ok, last keybd edit bounds may be bad and won't be checked
    }
    // An unticked checkbox counts as 0 whatever its spinner shows, and 0 is sent as "no limit" for
    // that duration.
    stopNum = stopAfterCheck.isSelected() ? (Integer) stopMinsSpinner.getValue() : 0;
    abortNum = abortAfterCheck.isSelected() ? (Integer) abortMinsSpinner.getValue() : 0;

    // Abort must come after stop only when abort is set: stop 30 with abort 20 is rejected, while
    // stop 30 with abort unticked (0) passes this check.
    if (stopNum.intValue() >= abortNum.intValue() && abortNum.intValue() != 0) {
      showError("Abort duration must be greater than stop duration");
      return false;
    }

    if (stopAfterCheck.isSelected()) {
      // A ticked limit must be 1 to 1440 minutes, so a ticked spinner left at 0 is rejected here.
      if (stopNum.intValue() <= 0 || stopNum.intValue() > 1440) {
        showError(Strings.GTEandLTE("Stop duration", "1", "1440"));
        return false;
      }
    }

    if (abortAfterCheck.isSelected()) {
      if (abortNum.intValue() <= 0 || abortNum.intValue() > 1440) {
        showError(Strings.GTEandLTE("Abort duration", "1", "1440"));
        return false;
      }
    }

    sessionRequest.setStopDuration(stopNum.intValue());
    sessionRequest.setAbortDuration(abortNum.intValue());

    // The radio buttons decide the source, not config's library flag; in list mode the tests are
    // copied in table order, which is the order the sessions run in.
    if (specifyTestsButton.isSelected()) {
      if (testTableModel.getRowCount() == 0) {
        showError("Must include at least one Test Session");
        return false;
      }
      for (int i = 0; i < testTableModel.getRowCount(); i++) {
        sessionRequest.getTestSessions().add(testTableModel.tests.get(i));
      }
    } else {
      // Library mode sends the library, the sort entries from libraryTable and its type flag, and
      // requires at least one loaded test; it sends no session list.
      sessionRequest.setLibraryType(true);
      sessionRequest.setSortInfo(libraryTable.getEntries());
      sessionRequest.setLibrary(config.getLibrary());
      if (libraryTests.size() == 0) {
        showError("Must select a library that contains at least one Test Session");
        return false;
      }
    }

    // Repository info is always created, and config's is copied into it when present, so the
    // request carries the saved item's name and id if the configuration has been saved before.
    sessionRequest.createRepositoryInfo();
    if (null != config.getCommon()) {
      sessionRequest.getCommon().copyFrom(config.getCommon());
    }
    runnerSettingsHolder.setSessionInfo(sessionRequest);
    return true;
  }

  /**
   * Every error is logged with an "STR.error" prefix as well as shown in a dialog on this frame.
   */
  void showError(String msg) {
    ClientLog.log("STR.error " + msg);
    Dialogs.ShowErrorDialog(this, msg);
  }

  /**
   * Takes the run id from config and refreshes the controls, so a running session's Stop and Abort
   * become usable.
   */
  public final void refreshSessionState() {
    sessionId = config.getRunId();
    updateControls();
  }

  // ====================================================================================================================
  @Override
  public void dispose() {
    // With unsaved edits the user must confirm; any answer other than Yes keeps the window open.
    if (this.modified) {
      String minfo = "There may be unsaved changes to the serial test runner.";
      minfo += "\nAre you sure you want to close without saving?";
      int userAns = JOptionPane.showConfirmDialog(this, minfo, "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
      if (userAns != JOptionPane.YES_OPTION) {
        return;
      }
    }
    super.dispose();
    // Runs after the frame is disposed, and a further collection is queued on the event thread.
    System.runFinalization();
    System.gc();
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public final void run() {
        System.gc();
      }
    });
  }

  /**
   * Reloads libraryTests for config's library with a repository query and shows the result in
   * libraryTable. On failure the list stays empty, the server's message is shown if there is one,
   * and the table is still refreshed, now empty.
   */
  private final void loadLibraryTests() {
    LibraryInfo select = config.getLibrary();
    int type = 0;
    libraryTests.clear();
    ServerResponse resp = repositoryQuery.query(select.getId(), type, null);
    Collection<RepositoryItemInfo> records;

    if ((records = RepositoryQuery.getItems(resp)) == null) {
      if (resp != null && resp.getMessage() != null) {
        showError(resp.getMessage());
      } else {
        showError("Unable to process request");
      }
    } else {
      libraryTests.addAll(records);
    }
    libraryTable.setItems(libraryTests);
  }

  /**
   * Copies config into the controls: a configuration with repository info picks its saved source
   * (library or test list) and enables Run; one without starts in list mode with Run disabled.
   * modified is cleared at the end so the loaded state counts as unchanged, then the title and
   * controls are refreshed.
   */
  final void populateFields() {
    libraries.clear();

    libraries.addAll(ConfigInfoCache.getInstance().getLibraries(false, true, true));
    if (null != config.getCommon()) {
      hasSource = true;
      if (config.isLibraryType()) {
        libraryRadio.setSelected(true);
        scrollPane.setViewportView(libraryTable);
        libraryNameField.setText(config.getLibrary().getName());
        loadLibraryTests();
      } else {
        specifyTestsButton.setSelected(true);
        scrollPane.setViewportView(testTable);
        testTableModel.setTests(config.getTestSessions());
      }
    } else {
      hasSource = false;
      specifyTestsButton.setSelected(true);
    }
    // A duration of 0 leaves its checkbox unticked, but the spinner is still set to 0.
    executionsField.setValue((long) config.getNumExecutions());
    stopAfterCheck.setSelected(config.getStopDuration() != 0);
    stopMinsSpinner.setValue(config.getStopDuration());
    abortAfterCheck.setSelected(config.getAbortDuration() != 0);
    abortMinsSpinner.setValue(config.getAbortDuration());
    modified = false;
    updateTitle();
    updateControls();
  }

  /**
   * Builds the window title from the library found for config's uid and the item name, or "<New>"
   * when there is none; while a session runs its id is prefixed, e.g. "Serial Test Runner - 17:
   * Lib/Name".
   */
  void updateTitle() {
    String name = "<New>";
    if (null != config.getCommon()) {
      String libraryName = ConfigInfoCache.getInstance().getLibrary(config.getCommon().getUid()).toString();
      name = libraryName + "/" + config.getCommon().getName();
    }
    if (sessionId != -1) {
      this.setName(sessionId + ": " + name + " (Serial Test Runner)");
      this.setTitle("Serial Test Runner - " + sessionId + ": " + name);
    } else {
      this.setName(name + " (Serial Test Runner)");
      this.setTitle("Serial Test Runner - " + name);
    }
  }

  // ====================================================================================================================

  final class TestTableModel extends TableUtil.DeletableRowsTableModel {

    /**
     * The explicit test list, in run order; the move, add and remove actions change it directly
     * and then fire a table event.
     */
    public final ArrayList<RepositoryItemInfo> tests = new ArrayList<RepositoryItemInfo>();

    @Override
    public final boolean isCellEditable(int row, int col) {
      return false;
    }

    @Override
    public final Class getColumnClass(int col) {
      return String.class;
    }

    @Override
    public final Object getValueAt(int row, int col) {
      // Out-of-range rows give null instead of throwing, which covers repaints that race a
      // removal.
      if (row < 0 || row >= tests.size()) {
        return null;
      }
      if (col == 0) {
        // The Library column looks the library up in the cache by the item's uid each time the
        // cell is drawn.
        return ConfigInfoCache.getInstance().getLibrary(tests.get(row).getUid()).toString();
      } else if (col == 1) {
        return tests.get(row).getName();
      } else if (col == 2) {
        return tests.get(row).getKeywords();
      } else if (col == 3) {
        return tests.get(row).getDescription();
      }
      return null;
    }

    @Override
    public final int getRowCount() {
      return tests.size();
    }

    @Override
    public final int getColumnCount() {
      return columnNames.length;
    }

    @Override
    public final String getColumnName(int col) {
      return columnNames[col];
    }

    /* implement TableUtil.DeletableRowsTableModel */
    public final void removeRows(int[] rows) {
      // Removes from the last index in rows back to the first, which keeps the lower indices valid
      // when rows is ascending: deleting {1, 3} from five tests removes 3 and then 1. An
      // out-of-range index is skipped, and the beep sounds only when a single row was asked for.
      if (tests.size() > 0) {
        for (int i = rows.length - 1; i >= 0; i--) { // works even if rows.length == 0
          if (rows[i] < tests.size()) {
            tests.remove(rows[i]);
          } else if (rows.length == 1) {
            Toolkit.getDefaultToolkit().beep();
          }
        }
      } else if (rows.length == 1) {
        Toolkit.getDefaultToolkit().beep();
      }
      this.fireTableDataChanged();
    }

    /**
     * Copies the entries into the list, so later changes to the list passed in do not reach the
     * table.
     */
    public final void setTests(List<RepositoryItemInfo> t) {
      tests.clear();
      for (RepositoryItemInfo ent : t) {
        tests.add(ent);
      }
      this.fireTableDataChanged();
    }
  }

  // ====================================================================================================================

  private final void jbInit() throws Exception {
    // The top panel has no layout manager, so each control is placed by absolute bounds within its
    // 55-pixel height; moving or resizing one control means adjusting its neighbours' bounds by
    // hand.
    this.setLayout(new BorderLayout());
    this.setPreferredSize(new Dimension(650, 200));
    this.setClosable(true);
    this.setResizable(true);
    topPanel.setLayout(null);
    topPanel.setPreferredSize(new Dimension(650, 55));
    this.add(topPanel, BorderLayout.NORTH);

    // Test Session commands
    topPanel.add(this.addButton);
    addButton.setBounds(10, 30, 25, 20);
    addButton.setIcon(Icons.NEW_ICON_16);
    addButton.setToolTipText(Strings.InBoldHtml("Add Test Session(s)"));
    addButton.addActionListener(this);
    topPanel.add(removeButton);
    removeButton.setBounds(40, 30, 25, 20);
    removeButton.setIcon(Icons.REMOVE_ICON_16);
    removeButton.setToolTipText(Strings.InBoldHtml("Remove Selected Test Sessions"));
    removeButton.addActionListener(this);
    topPanel.add(moveUpButton);
    moveUpButton.setBounds(70, 30, 25, 20);
    moveUpButton.setIcon(Icons.UP_ICON_16);
    moveUpButton.setToolTipText(Strings.InBoldHtml("Move Up Selected Test Sessions"));
    moveUpButton.addActionListener(this);
    topPanel.add(moveDownButton);
    moveDownButton.setBounds(100, 30, 25, 20);
    moveDownButton.setIcon(Icons.DOWN_ICON_16);
    moveDownButton.setToolTipText(Strings.InBoldHtml("Move Down Selected Test Sessions"));
    moveDownButton.addActionListener(this);
    specifyTestsButton.setBounds(5, 5, 175, 20);
    topPanel.add(specifyTestsButton);
    specifyTestsButton.addActionListener(this);
    libraryRadio.setBounds(185, 5, 200, 20);
    topPanel.add(libraryRadio);
    libraryRadio.addActionListener(this);
    // Grouping the two radio buttons makes them exclusive, which is what the rest of the class
    // relies on when it checks only one of them to tell the source.
    sourceGroup.add(specifyTestsButton);
    sourceGroup.add(libraryRadio);
    libraryNameField.setBounds(390, 5, 225, 20);
    topPanel.add(libraryNameField);
    chooseLibraryButton.setBounds(615, 5, 25, 20);
    topPanel.add(chooseLibraryButton);
    chooseLibraryButton.addActionListener(this);

    executionsLabel.setBounds(145, 30, 150, 20);
    topPanel.add(executionsLabel);
    executionsField.setBounds(290, 30, 55, 20);
    topPanel.add(executionsField);
    executionsField.setToolTipText(Strings.InHtml("How many times to execute the list or library,<br/>0 <= VALUE <= 65535, 0 indicates endless repeats"));
    executionsLabel.setToolTipText(executionsField.getToolTipText());

    stopAfterCheck.setBounds(390, 30, 70, 20);
    topPanel.add(stopAfterCheck);
    stopAfterCheck.setToolTipText(Strings.InHtml("Number of minutes to let each Test Session run until automatically stopped (1-1440 min)"));
    stopAfterCheck.addActionListener(this);
    stopMinsSpinner.setBounds(460, 30, 55, 20);
    topPanel.add(stopMinsSpinner);
    stopMinsLabel.setBounds(522, 30, 55, 20);
    topPanel.add(stopMinsLabel);
    abortAfterCheck.setBounds(575, 30, 70, 20);
    topPanel.add(abortAfterCheck);
    abortAfterCheck.setToolTipText(Strings.InHtml("Number of minutes to let each Test Session run until automatically aborted (1-1440 min)"));
    abortAfterCheck.addActionListener(this);
    abortMinsSpinner.setBounds(645, 30, 55, 20);
    topPanel.add(abortMinsSpinner);
    abortMinsLabel.setBounds(707, 30, 55, 20);
    topPanel.add(abortMinsLabel);

    // Add the scroll pane
    scrollPane.setPreferredSize(new Dimension(650, 200));
    scrollPane.setViewportView(testTable);
    this.add(scrollPane, BorderLayout.CENTER);

    // Create the bottom panel
    bottomPanel.setPreferredSize(new Dimension(650, 30));
    this.add(bottomPanel, BorderLayout.SOUTH);

    // Serial Test Runner commands
    abortButton.setEnabled(false);
    abortButton.setIcon(Icons.ABORT_16);
    abortButton.addActionListener(this);
    stopButton.setEnabled(false);
    stopButton.setIcon(Icons.STOP_16);
    stopButton.addActionListener(this);
    runButton.setEnabled(false);
    runButton.setIcon(Icons.RUN_16);
    runButton.addActionListener(this);
    saveButton.addActionListener(this);
    closeButton.addActionListener(this);

    bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
    bottomPanel.add(Box.createHorizontalStrut(5));
    bottomPanel.add(abortButton);
    bottomPanel.add(Box.createHorizontalStrut(5));
    bottomPanel.add(stopButton);
    bottomPanel.add(Box.createHorizontalStrut(5));
    bottomPanel.add(runButton);
    // The glue takes the leftover width, keeping the run controls on the left and Save and Close
    // at the right edge.
    bottomPanel.add(Box.createGlue()); // shove the following components up against the right edge
    bottomPanel.add(saveButton);
    bottomPanel.add(Box.createHorizontalStrut(5));
    bottomPanel.add(closeButton);
    bottomPanel.add(Box.createHorizontalStrut(5));
  }

  // ====================================================================================================================

  final class StatusListener extends ProgressDialog.ProgressDialogOptions {

    /**
     * Used for the save progress dialog: it cannot be cancelled, and canClose returns false too,
     * so the user cannot dismiss it while the save is in progress.
     */
    @Override
    protected final boolean canCancel() {
      return false;
    }

    @Override
    protected final boolean canClose() {
      return false;
    }
  }
}
