/*
 * Builds a Swing form for OIDC login settings and moves them to and from an OidcSettings holder.
 * The readOnly flag picks the layout. When it is false, the form shows the auth URL, an editable
 * query-parameter table with a live preview of the full authorization URL, a redirect URL and a
 * name property. When it is true, the form shows an email-domain checkbox and field instead. The
 * token URL, info URL, client ID and client secret appear in both layouts. Callers fill the form
 * with loadSettings and read it back with applySettings, which returns an error message or null.
 * Edits to the auth URL field or the table rebuild the preview through refreshAuthUrlPreview.
 */
package com.minobex.sp.client.gui;

import com.minobex.sp.client.framework.ClientSession;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.comm.xml.system.ConfigSupport;
import com.minobex.sp.comm.xml.system.OidcInfo;
import com.minobex.sp.comm.xml.system.QueryParameters;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.Encryption;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;

/**
 * The panel registers itself as the listener for the add, remove and email-domain controls and for
 * table row selection; each of these events ends in updateEnabledState.
 */
@SuppressWarnings("serial")
public final class OidcSettingsPanel extends JPanel implements ActionListener, ListSelectionListener
{
    /**
     * Plain holder of string settings passed to loadSettings and filled by applySettings; the
     * client secret is stored in its encrypted form.
     */
    public static final class OidcSettings
    {
        public String authUrl = "";
        public String tokenUrl = "";
        public String clientId = "";
        public String clientSecret = "";
        public String infoUrl = "";
        public String emailDomain = "";
        public String redirectUrl = "";
        public boolean emailDomainEnabled = false;
        /**
         * Stays null until applySettings creates a map; if it is non-null, applySettings clears
         * and refills this same map instance rather than replacing it.
         */
        public Map<String, String> queryParams = null;
        /**
         * When null, loadSettings shows "name" in the form.
         */
        public String namePropertyName = null;
    }

    /**
     * Read once when the panel is created; updateEnabledState uses it as the base enable flag for
     * every control.
     */
    private final boolean canEdit = AppContext.getInstance().hasPermission(6);

    private static final String[] COLUMN_NAMES = { "Query Key", "Query Value" };

    private static final String AUTH_URL_TOOLTIP = Strings.InBoldHtml("URL for redirect user to OIDC provider login page");
    private static final String TOKEN_URL_TOOLTIP = Strings.InBoldHtml("URL for retrieve Access Token");
    private static final String INFO_URL_TOOLTIP = Strings.InBoldHtml("URL for retrieve User Information by Access Token");
    private static final String EMAIL_DOMAIN_TOOLTIP = Strings.InBoldHtml("Landslide will use {user_name}@{email_domain} to access OAUTH Security Server, Format: @{email_domain}.{suffix}");
    private static final String REDIRECT_URL_TOOLTIP = Strings.InBoldHtml("The Redirect URL shown here is based on this Client.<br/>If different Clients access the TAS at different IP addresses or ports,<br/>those should also be added to the list of valid redirect URLs in your OIDC's Service Provider's configuration.<br/>The pattern is <b>https://IP:port/callback</b><br/>TAS Redirect URI Path is fixed as /callback.");
    private static final String NAME_PROPERTY_TOOLTIP = Strings.InBoldHtml("Name Property tells TAS how to acquire <br/>user's name from the response body object of the UserInfo URL and create new user account based on the username.<br/>For Example: sub or one of [name, username, preferred_username, nickname](only when profile is present in the scope).");
    private static final String GROUPS_TOOLTIP = Strings.InBoldHtml("Plese info Landslide how to retrive User Group from the return value of OIDC Provider's User Info Endpoint ");

    private final JLabel authUrlLabel = new JLabel("Auth URL");
    private final JLabel tokenUrlLabel = new JLabel("Token URL");
    private final JLabel clientIdLabel = new JLabel("Client ID");
    private final JLabel clientSecretLabel = new JLabel("Client Secret");
    private final JLabel infoUrlLabel = new JLabel("Info URL");
    private final JTextField authUrlField = new JTextField();
    private final JTextField tokenUrlField = new JTextField();
    private final JTextField clientIdField = new JTextField();
    private final JPasswordField clientSecretField = new JPasswordField();
    private final JTextField infoUrlField = new JTextField();
    private final JCheckBox emailDomainCheckBox = new JCheckBox("Email Domain");
    private final JTextField emailDomainField = new JTextField();
    private final JLabel redirectUrlLabel = new JLabel("Redirect URL");
    private final JTextField redirectUrlField = new JTextField();
    private final QueryParamsTableModel queryParamsModel = new QueryParamsTableModel();
    private final JTextField queryKeyField = new JTextField();
    /**
     * Each column gets its own text editor over its own field, so key and value edits never share
     * a component.
     */
    private final DefaultCellEditor queryKeyEditor = new TableUtil.TextCellEditor(queryKeyField);
    private final JTextField queryValueField = new JTextField();
    private final DefaultCellEditor queryValueEditor = new TableUtil.TextCellEditor(queryValueField);

    /**
     * Returns the column-specific editor for columns 0 and 1 and falls back to the default editor
     * for any other column.
     */
    private final JTable queryTable = new JTable()
    {
        @Override
        public final TableCellEditor getCellEditor(int row, int column)
        {
            if (column == 0) { return queryKeyEditor; }
            if (column == 1) { return queryValueEditor; }
            return super.getCellEditor(row, column);
        }
    };
    private final JLabel authUrlPreviewLabel = new JLabel("Auth URL Preview(response_type,state,client_id will not be overridden)");
    private final JTextArea authUrlPreviewArea = new JTextArea();
    private JScrollPane authUrlPreviewScroll = new JScrollPane(authUrlPreviewArea);

    private final JScrollPane queryTableScroll = new JScrollPane();
    private final JPanel queryPanel = new JPanel();
    private final JButton addButton = new JButton(Icons.LEFT_ICON_16);
    private final JButton removeButton = new JButton(Icons.RIGHT_ICON_16);
    private final JTextField namePropertyField = new JTextField();
    private final JLabel namePropertyLabel = new JLabel("Name Property");
    /**
     * Chooses which fields are added in the constructor and which branches run in
     * refreshAuthUrlPreview, updateEnabledState and applySettings; it is fixed after construction.
     */
    private boolean readOnly = false;

    public OidcSettingsPanel()
    {
        this(false);
    }

    /**
     * Any exception raised while building the form is printed and swallowed, so a partly built
     * panel can still be returned. The panel uses JPanel's default flow layout, so rows depend on
     * add order and preferred widths.
     */
    public OidcSettingsPanel(boolean readOnly)
    {
        this.readOnly = readOnly;
        try
        {
            // The model, selection listener and preview area are set up only in editable mode,
            // because the table and preview are only added in that mode.
            if (!readOnly)
            {
                queryTable.setModel(queryParamsModel);
                queryTable.getTableHeader().setReorderingAllowed(false);    // Disable
                queryTable.getTableHeader().setResizingAllowed(true);       // Enable
                queryTable.setRowSelectionAllowed(true);
                queryTable.getSelectionModel().addListSelectionListener(this);
                queryTable.setRowHeight(18);
                authUrlPreviewArea.setLineWrap(true);
                authUrlPreviewArea.setEditable(false);
                authUrlPreviewArea.setBackground(Color.white);
            }
            setPreferredSize(new Dimension(650, 400));
            setMaximumSize(new Dimension(650, 400));
            // A 200-wide label plus a 380-wide field take 580 of the panel's 650 width, so each
            // label and its field share a row and the next pair wraps below.
            final Dimension fieldSize = new Dimension(380, 20);
            final Dimension labelSize = new Dimension(200, 20);
            if (!readOnly)
            {
                // authUrl
                {
                    StyleUtil.Apply(authUrlLabel);
                    authUrlLabel.setPreferredSize(labelSize);
                    add(authUrlLabel);
                }
                {
                    StyleUtil.Apply(authUrlField);
                    authUrlField.setPreferredSize(fieldSize);
                    authUrlField.setToolTipText(AUTH_URL_TOOLTIP);
                    // Every insert, removal or attribute change to the auth URL text rebuilds the
                    // preview, including the change made by setText in loadSettings.
                    authUrlField.getDocument().addDocumentListener(new DocumentListener()
                    {
                        @Override
                        public void removeUpdate(DocumentEvent e)
                        {
                            refreshAuthUrlPreview();
                        }

                        @Override
                        public void insertUpdate(DocumentEvent e)
                        {
                            refreshAuthUrlPreview();
                        }

                        @Override
                        public void changedUpdate(DocumentEvent e)
                        {
                            refreshAuthUrlPreview();
                        }
                    });
                    add(authUrlField);
                }

                // query params
                {
                    queryPanel.setBorder(StyleUtil.CreateTitledBorder(authUrlLabel.getText() + " Query Paramters"));
                    StyleUtil.Apply(queryPanel);
                    // At 580 wide, the inner panel lays out its own children: the preview label
                    // and preview area each take a full row.
                    queryPanel.setPreferredSize(new Dimension(580, 250));
                    add(queryPanel);
                }
                // preview label
                {
                    StyleUtil.Apply(authUrlPreviewLabel);
                    authUrlPreviewLabel.setPreferredSize(new Dimension(560, 20));
                    queryPanel.add(authUrlPreviewLabel);
                }
                // preview field
                {
                    StyleUtil.Apply(authUrlPreviewScroll);
                    authUrlPreviewScroll.setPreferredSize(new Dimension(560, 60));
                    authUrlPreviewScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
                    queryPanel.add(authUrlPreviewScroll);
                }
                // add button
                {
                    StyleUtil.Apply(addButton);
                    addButton.setIcon(Icons.NEW_ICON_16);
                    addButton.setToolTipText("Add");
                    addButton.setPreferredSize(new Dimension(25, 20));
                    addButton.addActionListener(this);
                    queryPanel.add(addButton);
                }
                // remove button
                {
                    StyleUtil.Apply(removeButton);
                    removeButton.setIcon(Icons.REMOVE_ICON_16);
                    removeButton.setToolTipText("Remove");
                    removeButton.addActionListener(this);
                    removeButton.setPreferredSize(new Dimension(25, 20));
                    queryPanel.add(removeButton);
                }
                // Place holder
                {
                    // At 500 wide, this filler sits beside the two 25-wide buttons. Together they
                    // use about 550 of the 580 width, which leaves too little room for the
                    // 560-wide table, so the table wraps onto its own row.
                    JPanel panel = new JPanel();
                    panel.setPreferredSize(new Dimension(500, 20));
                    queryPanel.add(panel);
                }
                // table
                {
                    StyleUtil.Apply(queryTableScroll);
                    queryTableScroll.setPreferredSize(new Dimension(560, 100));
                    queryTableScroll.setViewportView(queryTable);
                    queryPanel.add(queryTableScroll);
                }
            }

            // tokenUrl
            {
                StyleUtil.Apply(tokenUrlLabel);
                tokenUrlLabel.setPreferredSize(labelSize);
                add(tokenUrlLabel);
            }
            {
                StyleUtil.Apply(tokenUrlField);
                tokenUrlField.setPreferredSize(fieldSize);
                tokenUrlField.setToolTipText(TOKEN_URL_TOOLTIP);
                add(tokenUrlField);
            }

            // clientId
            {
                StyleUtil.Apply(clientIdLabel);
                clientIdLabel.setPreferredSize(labelSize);
                add(clientIdLabel);
            }
            {
                StyleUtil.Apply(clientIdField);
                clientIdField.setPreferredSize(fieldSize);
                add(clientIdField);
            }

            // clientSecret
            {
                StyleUtil.Apply(clientSecretLabel);
                clientSecretLabel.setPreferredSize(labelSize);
                add(clientSecretLabel);
            }
            {
                StyleUtil.Apply(clientSecretField);
                clientSecretField.setPreferredSize(fieldSize);
                add(clientSecretField);
            }

            // infoUrl
            {
                StyleUtil.Apply(infoUrlLabel);
                infoUrlLabel.setPreferredSize(labelSize);
                add(infoUrlLabel);
            }
            {
                StyleUtil.Apply(infoUrlField);
                infoUrlField.setPreferredSize(fieldSize);
                infoUrlField.setToolTipText(INFO_URL_TOOLTIP);
                add(infoUrlField);
            }
            // emailDomain
            if (readOnly)
            {
                {
                    // The email-domain checkbox and field are added only in read-only mode; the
                    // checkbox's action event runs updateEnabledState so the field follows the
                    // box.
                    StyleUtil.Apply(emailDomainCheckBox);
                    emailDomainCheckBox.setPreferredSize(new Dimension(200, 20));
                    emailDomainCheckBox.addActionListener(this);
                    add(emailDomainCheckBox);
                }
                {
                    StyleUtil.Apply(emailDomainField);
                    emailDomainField.setPreferredSize(new Dimension(380, 20));
                    emailDomainField.setToolTipText(EMAIL_DOMAIN_TOOLTIP);
                    add(emailDomainField);
                }
            }

            // The redirect URL and name property rows exist only in editable mode, so
            // applySettings reads namePropertyField only in that mode.
            if (!readOnly)
            {
                // redirectUrl
                {
                    StyleUtil.Apply(redirectUrlLabel);
                    redirectUrlLabel.setPreferredSize(labelSize);
                    add(redirectUrlLabel);
                }
                {
                    StyleUtil.Apply(redirectUrlField);
                    redirectUrlField.setPreferredSize(fieldSize);
                    redirectUrlField.setEditable(false);
                    // The field is filled with the address and port of the current connection; it
                    // cannot be typed into but stays enabled, so the text can still be selected.
                    redirectUrlField.setText(resolveTemplate("https://{TAS_IP_ADDRESS}:8181/callback"));
                    redirectUrlField.setEnabled(true);
                    redirectUrlField.setToolTipText(REDIRECT_URL_TOOLTIP);
                    add(redirectUrlField);
                }

                // namePropertyField
                {
                    StyleUtil.Apply(namePropertyLabel);
                    namePropertyLabel.setPreferredSize(labelSize);
                    add(namePropertyLabel);

                    StyleUtil.Apply(namePropertyField);
                    namePropertyField.setPreferredSize(fieldSize);
                    namePropertyField.setEnabled(true);
                    namePropertyField.setToolTipText(NAME_PROPERTY_TOOLTIP);
                    add(namePropertyField);
                }
            }
            // Sets the initial enabled state only after every control has been added, because
            // updateEnabledState walks the panel's components.
            updateEnabledState();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static String resolveTemplate(String template)
    {
        String url = template;

        try
        {
            String tasPort = "" + ClientSession.getInstance().getPort(true);
            String tasAddess = ServerConnection.getInstance().getServerAddress().getHostAddress();
            url = url.replace("{TAS_IP_ADDRESS}", tasAddess);
            // replaceAll swaps every occurrence of the digits 8181 in the string, not only the
            // port part.
            url = url.replaceAll("8181", tasPort);
        }
        catch(Exception e)
        {
        }

        return url;
    }

    /**
     * Copies a settings holder into the form. The auth URL setText and the table refill each
     * rebuild the preview as they happen.
     */
    public final void loadSettings(final OidcSettings oidcDto)
    {
        authUrlField.setText(oidcDto.authUrl);
        tokenUrlField.setText(oidcDto.tokenUrl);
        infoUrlField.setText(oidcDto.infoUrl);
        clientIdField.setText(oidcDto.clientId);
        // The stored secret is decrypted so the password field holds plain text; applySettings
        // encrypts it again on the way out.
        String password = Encryption.Instance().decrypt(oidcDto.clientSecret);
        clientSecretField.setText(password);
        emailDomainCheckBox.setSelected(oidcDto.emailDomainEnabled);
        // Shows the domain only when the feature is on, so a leftover domain in a disabled holder
        // does not appear.
        emailDomainField.setText(oidcDto.emailDomainEnabled ? oidcDto.emailDomain : "");
        namePropertyField.setText(oidcDto.namePropertyName == null ? "name" : oidcDto.namePropertyName);

        // An empty or null stored redirect URL keeps the value the constructor built from the live
        // connection.
        if (oidcDto.redirectUrl != null && oidcDto.redirectUrl.length() > 0)
        {
            redirectUrlField.setText(oidcDto.redirectUrl);
        }

        // A null map leaves whatever rows the table already holds.
        if (oidcDto.queryParams != null)
        {
            queryParamsModel.replacePairs(oidcDto.queryParams);
        }
    }

    /**
     * Rebuilds the authorization URL preview from the auth URL field, the table rows, the client
     * ID field and the redirect URL field. In read-only mode the preview does not exist, so the
     * method returns at once.
     */
    private void refreshAuthUrlPreview()
    {
        if (readOnly)
        {
            return;
        }

        final OidcInfo oidcInfo = new OidcInfo();
        oidcInfo.authUrl = authUrlField.getText();
        // Keys must be distinct, because queryParamsMap throws IllegalStateException on a
        // duplicate key.
        oidcInfo.authUrlQueryParameters = new QueryParameters(queryParamsMap());
        oidcInfo.clientId = clientIdField.getText();
        String authUrl;
        try
        {
            // The fixed state text is a placeholder shown in the preview. Encoding or URL errors
            // are shown in the preview text instead of being thrown.
            authUrl = OidcInfo.BuildOidcAuthUrl(oidcInfo, "GENERATE_WHEN_SEND", redirectUrlField.getText()).toString();
        }
        catch (UnsupportedEncodingException | MalformedURLException e)
        {
            authUrl = "Invalid: " + e.getMessage();
        }
        // Break the preview into lines of 75 characters
        StringBuilder stringBuilder = new StringBuilder(authUrl);
        // Each pass inserts a newline, which shifts the rest of the text right by one. The next
        // insert point therefore moves by 76 and the length grows by one. For a 160-character URL,
        // newlines go in at 75 (length becomes 161) and at 151 (length becomes 162). The next
        // point, 227, stops the loop, leaving lines of 75, 75 and 10 characters.
        int insertPosition = 75;
        int lentgh = stringBuilder.length();
        for (; insertPosition < lentgh; insertPosition += 76, lentgh++)
        {
            stringBuilder.insert(insertPosition, "\n");
        }
        authUrl = stringBuilder.toString();
        authUrlPreviewArea.setText(authUrl);
        authUrlPreviewArea.setToolTipText(authUrl);
    }

    /**
     * Enables every control when canEdit is true, or disables them all, and then applies the
     * exceptions for each mode.
     */
    public final void updateEnabledState()
    {
        boolean enabled = canEdit;
        SSEJFrame.EnableComps(this, enabled);
        // The domain field is editable only when the panel may be edited and its checkbox is both
        // ticked and enabled.
        emailDomainField.setEnabled(enabled && emailDomainCheckBox.isSelected() && emailDomainCheckBox.isEnabled());
        if (readOnly)
        {
            authUrlLabel.setEnabled(false);
            authUrlField.setEnabled(false);
        }

        // In editable mode the email-domain controls are always disabled. Remove is enabled only
        // while at least one table row is selected.
        if (!readOnly)
        {
            emailDomainCheckBox.setEnabled(false);
            emailDomainField.setEnabled(false);
            removeButton.setEnabled(enabled && (queryTable.getSelectedRowCount() > 0));
        }

    }

    /**
     * Checks fields in a fixed order: in editable mode the auth URL, query parameters and name
     * property, then the token URL, info URL, client ID and client secret, and in read-only mode
     * the email domain last. It stops at the first failure, moves focus there and returns its
     * message; null means everything was stored. Fields checked before a failure have already been
     * written into oidcDto.
     */
    public final String applySettings(final OidcSettings oidcDto)
    {
        String error;

        // authUrl
        String authUrl = authUrlField.getText();
        if (!readOnly)
        {
            if ((error = ConfigSupport.validateUrl(authUrl)) != null)
            {
                authUrlField.requestFocus();
                return error;
            }

            oidcDto.authUrl = authUrl;

            // Commits any cell still being edited so that the typed text is in the pairs list
            // before the map is built.
            TableUtil.CompleteEdits(queryTable);
            // This uses the same null-to-empty mapping as the preview. Two rows with the same key
            // make queryParamsMap throw IllegalStateException, reported before the stored map is
            // touched.
            final Map<String, String> newQueryParams;
            try
            {
                newQueryParams = queryParamsMap();
            }
            catch (IllegalStateException e)
            {
                queryTable.requestFocus();
                return "Duplicate " + COLUMN_NAMES[0];
            }
            // The duplicate check above has already passed, so the stored map is cleared and
            // refilled only with a complete, valid set of parameters.
            if (oidcDto.queryParams == null)
            {
                oidcDto.queryParams = new HashMap<>();
            }
            else
            {
                oidcDto.queryParams.clear();
            }
            oidcDto.queryParams.putAll(newQueryParams);
            // The value is stored before the empty check, so an empty name is already in the
            // holder when the error is returned.
            oidcDto.namePropertyName = namePropertyField.getText();
            if (oidcDto.namePropertyName == null || oidcDto.namePropertyName.length() == 0)
            {
                namePropertyField.requestFocus();
                return namePropertyLabel.getText() + " is invalid";
            }
        }

        // tokenUrl
        String tokenUrl = tokenUrlField.getText();
        if ((error = ConfigSupport.validateUrl(tokenUrl)) != null)
        {
            tokenUrlField.requestFocus();
            return error;
        }
        oidcDto.tokenUrl = tokenUrl;

        // infoUrl
        String infoUrl = infoUrlField.getText();
        if ((error = ConfigSupport.validateUrl(infoUrl)) != null)
        {
            infoUrlField.requestFocus();
            return error;
        }
        oidcDto.infoUrl = infoUrl;

        // Client ID
        String clientId = clientIdField.getText();
        if (clientId == null || "".equals(clientId))
        {
            clientIdField.requestFocus();
            return "Invalid Client ID";
        }
        oidcDto.clientId = clientId;

        // Client Secret
        String clientSecret = new String(clientSecretField.getPassword());
        if (clientSecret == null || "".equals(clientSecret))
        {
            clientSecretField.requestFocus();
            return "Invalid Client Secret";
        }
        // Only the encrypted form of the secret is kept in the holder.
        oidcDto.clientSecret = Encryption.Instance().encrypt(clientSecret);

        // In editable mode the email-domain controls are not on the form, so validation ends here
        // with success.
        if (!readOnly)
        {
            return null; // not pressent
        }

        // Email domain
        oidcDto.emailDomainEnabled = emailDomainCheckBox.isSelected();
        // With the box unticked, the domain is reset to an empty string; with it ticked, the text
        // must match ConfigSupport.emailPattern or validation fails.
        if (emailDomainCheckBox.isSelected())
        {
            String emailDomain = emailDomainField.getText();
            if (emailDomain == null || !ConfigSupport.emailPattern.matcher(emailDomain).matches())
            {
                emailDomainField.requestFocus();
                return "Invalid Email Domain";
            }
            oidcDto.emailDomain = emailDomain;
        }
        else
        {
            oidcDto.emailDomain = "";
        }

        return null;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        // Add appends a row with a default key and value. Remove deletes the selected rows. Any
        // other source, such as the email-domain checkbox, only refreshes the enabled state.
        Object source = e.getSource();
        if (source == addButton)
        {
            // The default key starts at the row count and skips any key already in use.
            int n = queryParamsModel.getRowCount();
            while (hasQueryKey("new_query_" + n))
            {
                n++;
            }
            queryParamsModel.addPairs(new NVPair("new_query_" + n, "new_value"));
        }
        else if (source == removeButton)
        {
            // JTable returns selected indices in ascending order, which removeRows relies on when
            // it deletes from the end.
            int[] selectedRowIndices = queryTable.getSelectedRows();
            if (selectedRowIndices.length > 0)
            {
                queryParamsModel.removeRows(selectedRowIndices);
            }
        }
        updateEnabledState();
    }

    /**
     * A change of row selection updates whether Remove is enabled.
     */
    @Override
    public final void valueChanged(ListSelectionEvent e)
    {
        updateEnabledState();
    }

    /**
     * The query parameter pairs as a map. Collectors.toMap throws on a null value, so a null value
     * becomes an empty string. Two rows with the same key make toMap throw IllegalStateException.
     */
    private Map<String, String> queryParamsMap()
    {
        return queryParamsModel.pairs.stream().collect(Collectors.toMap(pair -> pair.name, pair ->
        {
            if (pair.value == null)
            {
                return "";
            }
            else
            {
                return pair.value;
            }
        }));
    }

    /**
     * An exact, case-sensitive match against the key of any current row; add uses it to avoid
     * default keys that are already taken.
     */
    private boolean hasQueryKey(final String key)
    {
        return queryParamsModel.pairs.stream().anyMatch(pair -> key.equals(pair.name));
    }

    /**
     * Table model backed directly by the pairs list. Each change fires a table event and then
     * rebuilds the owner panel's preview.
     */
    final class QueryParamsTableModel extends TableUtil.DeletableRowsTableModel
    {
        /**
         * The same list is read by queryParamsMap and hasQueryKey in the outer panel, so its rows
         * are the single source for both the table and the stored map.
         */
        List<NVPair> pairs = new ArrayList<>();
        private OidcSettingsPanel owner;

        QueryParamsTableModel()
        {
            owner = OidcSettingsPanel.this;
        }

        @Override
        public final int getRowCount()
        {
            return pairs.size();
        }

        @Override
        public final int getColumnCount()
        {
            return COLUMN_NAMES.length;
        }

        @Override
        public final String getColumnName(int column)
        {
            return COLUMN_NAMES[column];
        }

        @Override
        public final Object getValueAt(int row, int column)
        {
            if (row >= 0 && row < pairs.size())
            {
                NVPair pair = pairs.get(row);
                switch (column)
                {
                    case 0:
                        return pair.name;
                    case 1:
                        return pair.value;
                }
            }
            // Out-of-range rows and unknown columns show an empty string.
            return "";
        }

        /**
         * Get rid of rows.
         *
         * @param rows any number of row numbers to be removed.
         */
        public final void removeRows(int[] rows)
        {
            // Deleting from the highest index down keeps the lower indices still to be removed
            // pointing at the same rows.
            for (int i = rows.length - 1; i >= 0; i--)
            {
                pairs.remove(rows[i]);
            }

            fireTableDataChanged();
            owner.refreshAuthUrlPreview();
        }

        public final void addPairs(NVPair... toAdd)
        {
            pairs.addAll(Arrays.asList(toAdd));
            fireTableDataChanged();
            owner.refreshAuthUrlPreview();
        }

        /**
         * Replaces every row with one pair for each map entry, in the map's iteration order.
         */
        public final void replacePairs(Map<String, String> newMap)
        {
            pairs.clear();
            pairs.addAll(newMap.entrySet().stream().map(entry -> new NVPair(entry.getKey(), entry.getValue())).collect(Collectors.toList()));
            fireTableDataChanged();
            owner.refreshAuthUrlPreview();
        }


        @Override
        public final void setValueAt(Object value, int row, int column)
        {
            if (row >= 0 && row < pairs.size())
            {
                NVPair pair = pairs.get(row);
                switch (column)
                {
                    case 0:
                        pair.name = value.toString();
                        break;
                    case 1:
                        pair.value = value.toString();
                        break;
                }
            }
            // Fires a row update and rebuilds the preview after every edit, so a changed key or
            // value shows in the preview at once.
            fireTableRowsUpdated(row, row);
            owner.refreshAuthUrlPreview();
        }

        @Override
        public final boolean isCellEditable(int row, int col)
        {
           // Both key and value cells can always be edited; whether the table accepts input at all
           // follows updateEnabledState.
           return true;
        }
    }
}
