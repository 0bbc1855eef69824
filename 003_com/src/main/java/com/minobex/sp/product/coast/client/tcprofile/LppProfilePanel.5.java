package com.minobex.sp.product.coast.client.tcprofile;

import com.jalririx.ls.tdfutil.TdfCsvAttr;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.comm.tcprofile.LocationProfile;
import com.minobex.sp.product.coast.testcase.NVPair;
import com.minobex.sp.product.coast.testcase.TestDataFilePane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

// Panel with the coordinate and velocity settings of a location profile and the table of points,
// enabling or disabling the fields that depend on the selected coordinate and velocity types.
public final class LppProfilePanel extends JPanel implements ActionListener
{
  private static TdfCsvAttr tdfCsvAttr;
  private static final TestDataFilePane.Attr testDataFileAttr;

  private static final NVPair[] velocityTypes;

  private static final NVPair[] latitudeSigns;

  private final BorderLayout borderLayout = new BorderLayout();

  private final JLabel coordinateTypeLabel = new JLabel("Coordinate Type");
  private final JComboBox coordinateTypeCombo = new JComboBox<>(coordinateTypes);
  private final JLabel latitudeSignLabel = new JLabel("Latitude Sign");
  private final JComboBox latitudeSignCombo = new JComboBox<>(latitudeSigns);
  private final JLabel latitudeDegreeLabel = new JLabel("Latitude Degree");
  private final LongTextField latitudeDegreeField = new LongTextField(7, false);
  private final JLabel longitudeDegreeLabel = new JLabel("Longitude Degree");
  private final LongTextField longitudeDegreeField = new LongTextField(8, true);
  private final JLabel altitudeDirectionLabel = new JLabel("Altitude Direction");
  private final JComboBox altitudeDirectionCombo = new JComboBox<>(altitudeDirections);
  private final JLabel altitudeLabel = new JLabel("Altitude (m)");
  private final LongTextField altitudeField = new LongTextField(5, false);
  private final JLabel innerRadiusLabel = new JLabel("Inner Radius");
  private final LongTextField innerRadiusField = new LongTextField(5, false);
  private final JLabel uncertaintyLabel = new JLabel("Uncertainty");
  private final LongTextField uncertaintyField = new LongTextField(3, false);
  private final JLabel uncertaintySemiMajorLabel = new JLabel("Uncertainty Semi Major");
  private final LongTextField uncertaintySemiMajorField = new LongTextField(3, false);
  private final JLabel uncertaintySemiMinorLabel = new JLabel("Uncertainty Semi Minor");
  private final LongTextField uncertaintySemiMinorField = new LongTextField(3, false);
  private final JLabel uncertaintyAltitudeLabel = new JLabel("Uncertainty Altitude");
  private final LongTextField uncertaintyAltitudeField = new LongTextField(3, false);
  private final JLabel uncertaintyRadiusLabel = new JLabel("Uncertainty Radius");
  private final LongTextField uncertaintyRadiusField = new LongTextField(3, false);
  private final JLabel orientationLabel = new JLabel("Orientation Major Axis (\u00B0)");
  private final LongTextField orientationField = new LongTextField(3, false);
  private final JLabel offsetAngleLabel = new JLabel("Offset Angle");
  private final LongTextField offsetAngleField = new LongTextField(3, false);
  private final JLabel includedAngleLabel = new JLabel("Included Angle");
  private final LongTextField includedAngleField = new LongTextField(3, false);
  private final JLabel confidenceLabel = new JLabel("Confidence (%)");
  private final LongTextField confidenceField = new LongTextField(3, false);

  private final DefaultCellEditor latitudeSignCellEditor = new DefaultCellEditor(latitudeSignEditorCombo);
  private final DefaultCellEditor latEditor = new DefaultCellEditor(latitudeEditorField);
  private final DefaultCellEditor lonEditor = new DefaultCellEditor(longitudeEditorField);

  private final PointsModel pointsModel = new PointsModel();
  private final PointsTable pointsTable = new PointsTable();

  private final JLabel pointsCountLabel = new JLabel("# Of Points");
  private final JComboBox pointCountCombo = new JComboBox<>(pointCounts);

  private final JLabel velocityTypeLabel = new JLabel("Type");
  private final JComboBox velocityTypeCombo = new JComboBox<>(velocityTypes);
  private final JLabel bearingLabel = new JLabel("Bearing (\u00B0)");
  private final LongTextField bearingField = new LongTextField(3, false);
  private final JLabel horizontalSpeedLabel = new JLabel("Horizontal Speed (km/h)");
  private final LongTextField horizontalSpeedField = new LongTextField(4, false);
  private final JLabel verticalDirectionLabel = new JLabel("Vertical Direction");
  private final JComboBox verticalDirectionCombo = new JComboBox<>(verticalDirections);
  private final JLabel verticalSpeedLabel = new JLabel("Vertical Speed (km/h)");
  private final LongTextField verticalSpeedField = new LongTextField(3, false);
  private final JLabel speedUncertaintyLabel = new JLabel("Uncertainty Speed (km/h)");
  private final LongTextField speedUncertaintyField = new LongTextField(3, false);
  private final JLabel horizUncertSpeedLabel = new JLabel("Horizontal Uncertainty Speed (km/h)");
  private final LongTextField horizontalSpeedUncertaintyField = new LongTextField(3, false);
  private final JLabel vertUncertSpeedLabel = new JLabel("Vertical Uncertainty Speed (km/h)");
  private final LongTextField verticalSpeedUncertaintyField = new LongTextField(3, false);

  final class PointsTable extends JTable
  {
    @Override
    public final TableCellEditor getCellEditor(int row, int column)
    {
      // Each data column gets its own editor: a sign combo and two numeric fields. Column 0 falls
      // through to the default editor, though the model never lets it be edited.
      if (column == 1) {
        return latitudeSignCellEditor;
      }
      if (column == 2) {
        return latEditor;
      }
      if (column == 3) {
        return lonEditor;
      }
      return super.getCellEditor(row, column);
    }

    @Override
    public final Component prepareRenderer(final TableCellRenderer renderer, final int row, final int column)
    {
      // Cells are drawn enabled or disabled to match the table, so a disabled points list reads as
      // inactive.
      final Component c = super.prepareRenderer(renderer, row, column);
      c.setEnabled(isEnabled());
      return c;
    }

    @Override
    public final void setEnabled(boolean b)
    {
      super.setEnabled(b);
      // Open edits are finished before disabling, so a value typed into a cell is committed and
      // not stranded in a dead editor. The selection is cleared as well.
      if (!b) {
        TableUtil.CompleteEdits(this);
        // The header colour is borrowed from a plain text field, so the header dims the same way
        // the other disabled fields on the panel do.
        getTableHeader().setForeground(blankField.getDisabledTextColor());
        clearSelection();
      }
      else {
        getTableHeader().setForeground(blankField.getForeground());
      }
      Container c;
      // The enclosing scroll pane is enabled or disabled along with the table, but only when the
      // table sits directly in a JViewport inside a JScrollPane.
      if ((c = getParent()) instanceof JViewport) {
        if ((c = c.getParent()) instanceof JScrollPane) {
          ((JScrollPane) c).setEnabled(b);
        }
      }
    }
  }

  final class PointsModel extends TableUtil.DeletableRowsTableModel
  {
    private final String[] columnNames = new String[] { "#", "Latitude Sign", "Latitude Degree", "Longitude Degree"};
    private final List<Integer[]> rows = new LinkedList<>();

    @Override
    public final String getColumnName(int column)
    {
      return columnNames[column];
    }

    @Override
    public final int getRowCount()
    {
      return rows.size();
    }

    @Override
    public final int getColumnCount()
    {
      return columnNames.length;
    }

    /**
     * Column 0 holds the point number, which validateRow uses to pick the slot in profile.points,
     * so it stays read-only.
     */
    @Override
    public final boolean isCellEditable(int row, int column)
    {
      // User can not edit row index
      return (column != 0);
    }

    @Override
    public final Object getValueAt(int row, int column)
    {
      if (column == 1) {
        // The sign is stored as an Integer but shown as the matching NVPair, so the combo editor
        // in column 1 displays and selects its name. The lookup uses the value's decimal string.
        return NVPair.FindByValue(latitudeSigns, String.valueOf(rows.get(row)[column]));
      }
      return rows.get(row)[column];
    }

    @Override
    public final void setValueAt(Object value, int row, int column)
    {
      Integer valueOut;
      // A value from the sign combo arrives as an NVPair whose value string holds the number.
      // Values from the degree editors arrive as text. Either way the value must parse as an int,
      // or NumberFormatException is thrown.
      if (value instanceof NVPair) {
        valueOut = Integer.parseInt(((NVPair) value).value);
      }
      else {
        valueOut = Integer.parseInt(value.toString());
      }
      rows.get(row)[column] = valueOut;
    }

    public final void removeRows(int[] rowsToRemove)
    {
      TableUtil.DeleteRows(rowsToRemove, rows);
      fireTableDataChanged();
    }

    /**
     * This returns the live backing list, not a copy, so changes made through it bypass
     * fireTableDataChanged.
     */
    public final List<Integer[]> getRows()
    {
      return rows;
    }

    public final void setRowCount(int rowsToSet)
    {
      // New rows are numbered on from the current size, so growing from 2 to 4 adds rows #3 and #4
      // with sign and degrees set to zero. Shrinking drops rows from the end, so the remaining
      // numbers stay 1..n unless rows were deleted from the middle.
      int i = rows.size() + 1;
      while (rowsToSet > rows.size()) {
        rows.add(new Integer[]{i++, 0, 0, 0});
      }
      while (rowsToSet < rows.size()) {
        rows.remove(rows.size() - 1);
      }
      fireTableDataChanged();
    }
  }

  private final void configureTable()
  {
    pointsTable.setModel(pointsModel);
    pointsTable.getTableHeader().setReorderingAllowed(false);
    pointsTable.getTableHeader().setResizingAllowed(false);
    pointsTable.setRowSelectionAllowed(false);
    // Rows are a fixed 18 pixels tall, and the header can be neither reordered nor resized, so the
    // column indexes checked in getCellEditor always match the model.
    pointsTable.setRowHeight(18);

    // The narrow "#" column only holds the point number.
    TableColumn column = pointsTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(20);
    column.setMaxWidth(230);
  }

  private final void setCoordinateFieldsEnabled(final boolean enabled)
  {
    coordinateTypeLabel.setEnabled(enabled);
    coordinateTypeCombo.setEnabled(enabled);
    // The type number is the combo index plus one, so an empty selection (-1) gives 0 and leaves
    // every dependent field off. Types 1 to 7 except 4 take a single latitude and longitude, while
    // type 4 uses the points table instead.
    int coordType = coordinateTypeCombo.getSelectedIndex() + 1;
    latitudeSignLabel.setEnabled(enabled && (coordType > 0 && coordType < 8 && coordType != 4));
    latitudeSignCombo.setEnabled(enabled && (coordType > 0 && coordType < 8 && coordType != 4));
    latitudeDegreeLabel.setEnabled(enabled && (coordType > 0 && coordType < 8 && coordType != 4));
    latitudeDegreeField.setEnabled(enabled && (coordType > 0 && coordType < 8 && coordType != 4));
    longitudeDegreeLabel.setEnabled(enabled && (coordType > 0 && coordType < 8 && coordType != 4));
    longitudeDegreeField.setEnabled(enabled && (coordType > 0 && coordType < 8 && coordType != 4));
    // Altitude applies only to types 5 and 6, inner radius and the angles only to type 7, and the
    // ellipse uncertainties and orientation only to types 3 and 6.
    altitudeDirectionLabel.setEnabled(enabled && (coordType == 5 || coordType == 6));
    altitudeDirectionCombo.setEnabled(enabled && (coordType == 5 || coordType == 6));
    altitudeLabel.setEnabled(enabled && (coordType == 5 || coordType == 6));
    altitudeField.setEnabled(enabled && (coordType == 5 || coordType == 6));
    innerRadiusLabel.setEnabled(enabled && (coordType == 7));
    innerRadiusField.setEnabled(enabled && (coordType == 7));
    uncertaintyLabel.setEnabled(enabled && (coordType == 2));
    uncertaintyField.setEnabled(enabled && (coordType == 2));
    uncertaintySemiMajorLabel.setEnabled(enabled && (coordType == 3 || coordType == 6));
    uncertaintySemiMajorField.setEnabled(enabled && (coordType == 3 || coordType == 6));
    uncertaintySemiMinorLabel.setEnabled(enabled && (coordType == 3 || coordType == 6));
    uncertaintySemiMinorField.setEnabled(enabled && (coordType == 3 || coordType == 6));
    uncertaintyAltitudeLabel.setEnabled(enabled && (coordType == 6));
    uncertaintyAltitudeField.setEnabled(enabled && (coordType == 6));
    uncertaintyRadiusLabel.setEnabled(enabled && (coordType == 7));
    uncertaintyRadiusField.setEnabled(enabled && (coordType == 7));
    orientationLabel.setEnabled(enabled && (coordType == 3 || coordType == 6));
    orientationField.setEnabled(enabled && (coordType == 3 || coordType == 6));
    offsetAngleLabel.setEnabled(enabled && (coordType == 7));
    offsetAngleField.setEnabled(enabled && (coordType == 7));
    includedAngleLabel.setEnabled(enabled && (coordType == 7));
    includedAngleField.setEnabled(enabled && (coordType == 7));
    // Confidence is needed by every type that has an uncertainty shape, which is types 3, 6 and 7.
    confidenceLabel.setEnabled(enabled && (coordType == 3 || coordType == 6 || coordType == 7));
    confidenceField.setEnabled(enabled && (coordType == 3 || coordType == 6 || coordType == 7));
    pointsCountLabel.setEnabled(enabled && (coordType == 4));
    pointCountCombo.setEnabled(enabled && (coordType == 4));
    // The point count and table are active only for type 4, the one type whose single-point fields
    // above are turned off.
    pointsTable.setEnabled(enabled && (coordType == 4));
  }

  private final void setTypeFieldsEnabled(final boolean enabled)
  {
    velocityTypeLabel.setEnabled(enabled);
    velocityTypeCombo.setEnabled(enabled);
    bearingLabel.setEnabled(enabled);
    bearingField.setEnabled(enabled);
    horizontalSpeedLabel.setEnabled(enabled);
    horizontalSpeedField.setEnabled(enabled);
    // The velocity type number is the combo index plus one. Bearing and horizontal speed apply to
    // every type. Vertical fields apply to types 2 and 4, a single speed uncertainty to type 3,
    // and split horizontal and vertical uncertainties to type 4.
    final int coordType = velocityTypeCombo.getSelectedIndex() + 1;
    verticalDirectionLabel.setEnabled(enabled && (coordType == 2 || coordType == 4));
    verticalDirectionCombo.setEnabled(enabled && (coordType == 2 || coordType == 4));
    verticalSpeedLabel.setEnabled(enabled && (coordType == 2 || coordType == 4));
    verticalSpeedField.setEnabled(enabled && (coordType == 2 || coordType == 4));
    speedUncertaintyLabel.setEnabled(enabled && coordType == 3);
    speedUncertaintyField.setEnabled(enabled && coordType == 3);
    horizUncertSpeedLabel.setEnabled(enabled && coordType == 4);
    horizontalSpeedUncertaintyField.setEnabled(enabled && coordType == 4);
    vertUncertSpeedLabel.setEnabled(enabled && coordType == 4);
    verticalSpeedUncertaintyField.setEnabled(enabled && coordType == 4);
  }

  /**
   * This unshown field exists only to supply the normal and disabled text colours used for the
   * table header.
   */
  private static final JTextField blankField = new JTextField();

  private String validateRow(LocationProfile profile, final Integer[] row)
  {
    // Row numbers in the first column start at 1, so subtracting one gives the slot in
    // profile.points. A row numbered 3 fills points[2], and the same zero-based number appears in
    // the error text.
    int rowNum = row[0] - 1;
    int latSign = row[1];
    int latDegree = row[2];
    int longDegree = row[3];

    // build error string for invalid data in row
    String s = null;

    // The checks do not stop at the first failure, so when several values are bad the returned
    // message names the last one that failed.
    if (1 < latSign || latSign < 0) {
      s = "Error Occured on Row: " + rowNum + " Latitude Sign can only be either 1 or 0";
    }
    // Latitude degree is unsigned, 0 to 8388607 (2^23 - 1); the hemisphere is carried by the sign
    // column.
    if (latDegree < 0 || latDegree > 8388607) {
      s = "Error Occured on Row: " + rowNum + " " + Strings.GTEandLTE("Latitude Degree", "0", "8388607");
    }
    // Longitude degree is signed over 24 bits, -8388608 to 8388607 (-2^23 to 2^23 - 1).
    if (longDegree < -8388608 || longDegree > 8388607) {
      s = "Error Occured on Row: " + rowNum + " " + Strings.GTEandLTE("Longitude Degree", "-8388608", "8388607");
    }

    // add the values if they are valid
    if (s != null) {
      // Focus goes back to the table so the user lands on the points that failed validation.
      pointsTable.requestFocus();
    }
    else {
      // The point is stored only when all three checks pass. A rejected row leaves its earlier
      // slot in profile.points unchanged.
      profile.points[rowNum] = new LocationProfile.Point(latSign, latDegree, longDegree);
    }
    return s;
  }
}
