package com.norritec.shared.common.cryptography;

import com.norritec.shared.common.LoggedException;
import com.norritec.shared.common.StringUtilities;
import com.norritec.shared.common.SystemKeyStoreWrapper;
import com.norritec.shared.common.cryptography.CryptographyKeyCheckSum.ChecksumResult;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.security.Key;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Utility to update (re-encrypt) or reset the encrypted values stored in the following database tables
 * when switching from one key to another.
 *
 *    Metadata tables:
 *    CI_RPT_OPTION RPT_OPTION_VAL WHERE RPT_OPT_FLG = 'RPPS'
 *    CI_XAI_SNDR_CTX F1_CTXT_VAL_LONG WHERE SENDER_CTXT_FLG IN ('JMSP', 'SMPW', 'HTLP', 'OACS')
 *    CI_WFM_OPT WFM_OPT_VAL WHERE EXT_OPT_TYPE = 'F1DP' (F1DB systems) OR EXT_OPT_TYPE = 'F1PW' (F1SS systems)
 *    CI_BATCH_CTRL_P BATCH_PARM_VAL WHERE TEXT_SECURITY_FLG = 'ENCR'
 *
 *    Other tables:
 *    SEC_INVENTORY SECRET_NAME WHERE ENC_KEY_NAME = old key alias
 */
public final class UpdateEncryptedDataOnDB {
    private static final String RESET_PASSWORD = "***";
    private static final Logger logger = LoggerFactory.getLogger(UpdateEncryptedDataOnDB.class);
    
    private boolean isDevAuditEnabled = false; 
    private String userId = null;
    private String srInfo = null;
    

    /**
     * Outcome of a re-encryption run: the checksum verdict on the old key, and the number of rows
     * changed per table name.
     */
    public static class EncryptedDataHashUpdateResult {
        public final CryptographyKeyCheckSum.ChecksumResult hashResult;
        public final Map<String, Integer> rowsUpdatedByTable;

        public EncryptedDataHashUpdateResult(ChecksumResult hashResult, Map<String, Integer> rowsUpdatedByTable) {
            super();
            this.hashResult = hashResult;
            this.rowsUpdatedByTable = rowsUpdatedByTable;
        }

        /**
         * Sum of the per-table counts. Tables left out of the map contribute nothing.
         */
        public int getTotalRowsUpdated() {
            int result = 0;
            for (Integer each : rowsUpdatedByTable.values()) {
                result += each;
            }
            return result;
        }

    }

    /*
     * helper interface for updating all of the tables with encrypted data (i.e. the metadata tables and SecInventory).
     * 
     * Main interface methods are the first 3 methods: getNewCryptographyInstance(), isEncrypted() and getNewEncryptedValue().
     * The other methods are used for logging.
     * 
     * Currently there are 2 implementations of this interface: UpdateHelper and ResetHelper. These classes are
     * concerned with re-encrypting entries in the metadata tables (the SecInventory table is treated differently)
     * 
     */
    interface InternalHelper {

        /**
         * What is the cryptography instance whose password hash is stored once the tables have been processed?
         */
        ICryptographyInstance getNewCryptographyInstance();

        /**
         * Is it appropriate to use this helper to return new encrypted values for values that are identified to be
         * encoded by the old scheme. Note that its possible that some results will use the wrapping algorithm and some
         * will not, so this method invocation must occur for each old encrypted value String that is processed.
         */
        boolean isEncrypted(String oldEncryptedValue);

        /**
         *  What is the new encrypted value to store as the oldEncryptedValue that is wrapped or not (based on
         *  tableMD.isWrapped)? 
         *
         * @param tableMD                       Table metadata, e.g. table name, col name, etc.
         * @param oldEncryptedValue             The old encrypted value to be reencrypted in the new state.
         */
        String getNewEncryptedValue(EncryptedTableDataMD tableMD, String oldEncryptedValue);
        String getLoggingVerb();
        String debugString();
    }

    /**
     * Re-encrypts metadata values with the old and new instances held by the key change helper.
     */
    static class UpdateHelper implements InternalHelper {
        private final ICryptographyKeyChangeHelper keyChangeHelper;

        public UpdateHelper(ICryptographyKeyChangeHelper keyChangeHelper) {
            this.keyChangeHelper = keyChangeHelper;
        }

        @Override
        public boolean isEncrypted(String oldEncryptedValue) {
            return keyChangeHelper.isEncrypted(oldEncryptedValue);
        }

        @Override
        public String getNewEncryptedValue(EncryptedTableDataMD tableMD, String oldEncryptedValue) {
            // Wrapped tables go through reencryptWrapped(); the others go through reencrypt().
            if (tableMD.isWrapped) {
                return keyChangeHelper.reencryptWrapped(oldEncryptedValue);
            }
            return keyChangeHelper.reencrypt(oldEncryptedValue);
        }

        @Override
        public String debugString() {
            return keyChangeHelper.debugString();
        }

        @Override
        public String getLoggingVerb() {
            return "Updated";
        }

        @Override
        public ICryptographyInstance getNewCryptographyInstance() {
            return keyChangeHelper.getNewCryptographyInstance();
        }
        
        protected ICryptographyKeyChangeHelper getKeyChangeHelper(){
            return keyChangeHelper;
        }
    }

    /*
     * Helper class for Resetting the fields encrypted by the given cryptographyInstance. All encrypted fields are set 
     * to the RESET_PASSWORD value. For that reason the key change helper for reset requires just a single ICryptographyInstance
     */
    static class ResetHelper implements InternalHelper {
        private final ICryptographyInstance cryptographyInstance;

        public ResetHelper(ICryptographyInstance cryptographyInstance) {
            this.cryptographyInstance = cryptographyInstance;
        }

        @Override
        public boolean isEncrypted(String oldEncryptedValue) {
            // Values produced by either this instance or the legacy scheme count as encrypted and
            // will be reset.
            return cryptographyInstance.isEncrypted(oldEncryptedValue) || LegacyCryptography.isEncrypted(oldEncryptedValue);
        }

        @Override
        public String getNewEncryptedValue(EncryptedTableDataMD tableMD, String oldEncryptedValue) {
            // Every matching value is replaced by the same constant, whatever the old value or
            // table.
            return RESET_PASSWORD;
        }

        @Override
        public String debugString()  {
            return cryptographyInstance.debugString();
        }

        @Override
        public String getLoggingVerb() {
            return "Reset";
        }

        @Override
        public ICryptographyInstance getNewCryptographyInstance() {
            return cryptographyInstance;
        }
    }

    /**
     * Interface for helping interact with the Secret inventory table. The purpose of this interface is to abstract the
     * reading of secrets with the old key and the writing of secrets with the new key.
     *
     */
    interface InternalSecretInventoryHelper {
        byte[] getDecryptedSecretUsingOldKey(String secretName);
        void putEncryptedSecretUsingNewKey(String secretName, byte[] value);
        String getOldKeyAliasName();
        String getNewKeyAliasName();
    }

    /**
     * Helper class for re-encrypting the secrets of the Secret inventory table. The old key is read from the legacy
     * system keystore and the new key from the system keystore, each only when it is needed.
     *
     */
    static class UpdateSecInventoryHelper extends UpdateHelper implements InternalSecretInventoryHelper {
        /**
         * Adds reading and writing of SEC_INVENTORY secrets to UpdateHelper, using the same key
         * change helper for both aliases.
         */
        private Connection connection;

        public UpdateSecInventoryHelper(ICryptographyKeyChangeHelper keyChangeHelper,  Connection connection) {
            super(keyChangeHelper);
            this.connection = connection;
        }

        @Override
        public String getOldKeyAliasName() {
            ICryptographyInstance oldKeyCryptoInstance = getKeyChangeHelper().getOldCryptographyInstance();
            // Only a CryptographyInstance carries a key alias. Any other implementation yields
            // null.
            if (oldKeyCryptoInstance instanceof CryptographyInstance) {
                return ((CryptographyInstance) oldKeyCryptoInstance).getKeyAlias();
            }
            return null;
        }

        @Override
        public String getNewKeyAliasName() {
            ICryptographyInstance newKeyCryptoInstance = getKeyChangeHelper().getNewCryptographyInstance();
            if (newKeyCryptoInstance instanceof CryptographyInstance) {
                return ((CryptographyInstance) newKeyCryptoInstance).getKeyAlias();
            }
            return null;
        }
        
        private Key getOldCryptographyKey() {
            // The old key comes from the legacy system keystore and the new key from the current
            // system keystore. Both are looked up again on every call, so once per secret.
            KeyStoreWrapper wrapper = SystemLegacyKeyStoreWrapper.getInstance();
            return getKey(wrapper, getOldKeyAliasName());
        }

        private Key getNewCryptographyKey() {
            KeyStoreWrapper wrapper = SystemKeyStoreWrapper.getInstance();
            return getKey(wrapper, getNewKeyAliasName());
        }

        private Key getKey(KeyStoreWrapper wrapper, String keyAlias) {
            Key key = null;
            try {
                key = wrapper.getKeyStore().getKey(keyAlias, wrapper.getKeyStorePassword());
            } catch (Exception e) {
                throw LoggedException.wrap(logger, "Unable to get a key with alias '" + keyAlias
                        + "' from the system keystore file '" + wrapper.getFilename() + "'.", e);
            }
            // A missing alias in the keystore is an error, not a null key passed on.
            if (key == null) {
                throw LoggedException.raised(logger, "There is no system secret key with alias '" + keyAlias
                        + "' in keystore '" + wrapper.getFilename() + "'.");
            }
            return key;
        }

        @Override
        public byte[] getDecryptedSecretUsingOldKey(String secretName) {
            return DbmsSecretsHelper.GetSecretFromDatabase(connection, secretName, getOldKeyAliasName(),
                    getOldCryptographyKey());
        }

        @Override
        public void putEncryptedSecretUsingNewKey(String secretName, byte[] value) {
            // Secrets are always written with these fixed encryption and HMAC algorithm names,
            // under the new key alias.
            DbmsSecretsHelper.callPutSecret(connection, secretName, value, DbmsSecretsHelper.ENCRYPTION_ALGORITHM,
                    getNewKeyAliasName(), getNewCryptographyKey().getEncoded(), DbmsSecretsHelper.HASH_ALGORITHM);
        }
    }

    /**
     * Reencrypt the passwords in the Meta Data Tables with the different key and padding specified in the cryptography key change helper.    
     *  
     * @param connection JDBC connection with which password will be updated.
     * @param cryptKeyChangeHelper cryptography key change helper with old and new cryptography instance used to re-encrypt the passwords.
     * @return EncryptedDataHashUpdateResult results from reencryption 
     * @throws SQLException if a problem re-encrypting the data hash on the database.
     */
    public EncryptedDataHashUpdateResult updateTables(Connection connection, ICryptographyKeyChangeHelper cryptKeyChangeHelper) throws SQLException {
        CryptographyKeyCheckSum helper = new CryptographyKeyCheckSum();
        ChecksumResult checksum = helper.verifyPasswordChecksum(connection, cryptKeyChangeHelper.getOldCryptographyInstance());
        // Stop before touching any row unless the stored hash matches the old instance. The one
        // exception is NO_ROW during a change from legacy. Any other outcome returns that checksum
        // with an empty map, so getTotalRowsUpdated() is 0.
        if (checksum != ChecksumResult.MATCHES) {
            if (checksum != ChecksumResult.NO_ROW || !cryptKeyChangeHelper.isFromLegacy()) {
                return new EncryptedDataHashUpdateResult(checksum, Collections.<String, Integer> emptyMap());
            }
        }

        // Both helpers share one key change helper, so metadata tables and secrets move between
        // the same pair of keys.
        Map<String, Integer> rowsUpdatedByTable = updateTables(connection, new UpdateHelper(cryptKeyChangeHelper), new UpdateSecInventoryHelper(cryptKeyChangeHelper, connection));
        return new EncryptedDataHashUpdateResult(checksum, rowsUpdatedByTable);
    }    
    
    /**
     * Reset the encrypted passwords to a well known value
     *  
     * @param connection JDBC connection with which password will be updated.
     * @param cryptographyInstance CryptographyInstance that defines the logical algorithm and padding
     * @return Map<String, Integer> key is table name, value is the row count for that table updated
     * @throws SQLException if a problem re-encrypting the data hash on the database.
     */
    public Map<String, Integer> resetTables(Connection connection, ICryptographyInstance cryptographyInstance) throws SQLException {
        // Reset needs only one instance. Its hash is stored as the new one once all tables are
        // reset.
        ResetHelper helper = new ResetHelper(cryptographyInstance);
        return updateTables(connection, helper, null);
    }    
    
    
    /**
     * Reencrypt or reset the passwords in the Meta Data Tables as specified by the given helper.    
     *  
     * @param connection JDBC connection with which password will be updated.
     * @param helper Helper for updating the rows because of external cryptography metadata knowledge that is required
     * @param secInventoryHelper Helper for updating the SecInventory Table
     * @return Map<String, Integer> key is table name, value is the row count for that table updated
     * @throws SQLException if a problem re-encrypting the data hash on the database
     */
    private Map<String, Integer> updateTables(Connection connection, InternalHelper helper, UpdateSecInventoryHelper secInventoryHelper) throws SQLException {
        Map<String, Integer> rowsUpdatedByTable = new HashMap<String, Integer>();
        
        try{
        	
	        	// Audit info is set on the connection before any update, and in that case is
	        	// always cleared in the finally block, even on failure.
	        	if(isDevAuditEnabled){
	        		//	Audit info for Development
	        		finishPassingSRInfo(setConnectionAuditInfo(connection, srInfo, userId), true);
	        	}
	        	
	        	// Tables are processed in the fixed order given by getEncryptedTableMDs().
	        	List<EncryptedTableDataMD> tablesMD = getEncryptedTableMDs(connection);
	            for(EncryptedTableDataMD each : tablesMD) {
	                int numUpdated = updateTable(connection, each, helper);
	                if (numUpdated > 0) {
	                   // Tables with no updated rows are left out of the map.
	                   rowsUpdatedByTable.put(each.tableName, numUpdated);
	                }
	            }
	            // Only updateTables(Connection, ICryptographyKeyChangeHelper) passes a
	            // SecInventory helper. A reset never touches SEC_INVENTORY.
	            if (secInventoryHelper != null) {
	                EncryptedTableDataMD secInventory = new EncryptedTableDataMD(connection);
	                secInventory.tableName = "SEC_INVENTORY";
	                secInventory.columnName = "SECRET_NAME";
	                // The condition embeds the old key alias as text. When getOldKeyAliasName()
	                // returns null, it compares against the literal 'null'.
	                secInventory.sqlCondition = "ENC_KEY_NAME = '" + secInventoryHelper.getOldKeyAliasName() + "'";
	                int numUpdated = updateSecretInventoryTableUsingHelper(connection, secInventory, secInventoryHelper);
	                // Unlike the metadata tables, SEC_INVENTORY is recorded even when 0 rows were
	                // updated, including when the table is absent.
	                rowsUpdatedByTable.put(secInventory.tableName, numUpdated);
	            }
	            // The new password hash is stored only after every table has been processed. If
	            // any table throws, this step is skipped and the stored hash is left as it was.
	            CryptographyKeyCheckSum checksumHelper = new CryptographyKeyCheckSum();
	            checksumHelper.updatePasswordHash(connection, helper.getNewCryptographyInstance());
        } finally {
        	if(isDevAuditEnabled){
        		//Clear Audit Info
        		safelyClearConnectionAuditInfo(connection);
        	}
        }
        return rowsUpdatedByTable;
    }    

    
    private List<EncryptedTableDataMD> getEncryptedTableMDs(Connection connection) {
        List<EncryptedTableDataMD> result = new ArrayList<EncryptedTableDataMD>();

        EncryptedTableDataMD reportOption = new EncryptedTableDataMD(connection);
        reportOption.tableName = "CI_RPT_OPTION";
        reportOption.columnName = "RPT_OPTION_VAL";
        reportOption.sqlCondition = "RPT_OPT_FLG = 'RPPS'";
        result.add(reportOption);

        EncryptedTableDataMD xaiSenderContext = new EncryptedTableDataMD(connection);
        xaiSenderContext.tableName = "CI_XAI_SNDR_CTX";
        xaiSenderContext.columnName = "F1_CTXT_VAL_LONG";
        xaiSenderContext.sqlCondition = "SENDER_CTXT_FLG = 'JMSP' OR SENDER_CTXT_FLG ='SMPW' OR SENDER_CTXT_FLG ='HTLP' OR SENDER_CTXT_FLG = 'OACS'";
        result.add(xaiSenderContext);

        EncryptedTableDataMD featureConfig = new EncryptedTableDataMD(connection);
        featureConfig.tableName = "CI_WFM_OPT";
        featureConfig.columnName = "WFM_OPT_VAL";
        // F1DP options are included only for CI_WFM rows of type F1DB, and F1PW only for type
        // F1SS. Both subqueries are correlated to the outer row through this.WFM_NAME.
        featureConfig.sqlCondition = "(EXT_OPT_TYPE = 'F1DP' " +
                                            "AND exists (select 'x' FROM CI_WFM wfm WHERE wfm.EXT_SYS_TYP_FLG = 'F1DB' " +
                                                                                     "AND WFM.WFM_NAME = this.WFM_NAME)" +
                                    ")" +
                                    "OR (EXT_OPT_TYPE = 'F1PW' " +
                                            "AND exists (select 'x' FROM CI_WFM wfm WHERE wfm.EXT_SYS_TYP_FLG = 'F1SS' " +
                                                                                    "AND WFM.WFM_NAME = this.WFM_NAME)" +
                                    ")";
        
        result.add(featureConfig);

        EncryptedTableDataMD batchControlParam = new EncryptedTableDataMD(connection);
        batchControlParam.tableName = "CI_BATCH_CTRL_P";
        batchControlParam.columnName = "BATCH_PARM_VAL";
        batchControlParam.sqlCondition = "TEXT_SECURITY_FLG = 'ENCR'";
        result.add(batchControlParam);

        return result;
    }

    /**
     * Verify a table exists or not.
     * @param connection JDBC connection 
     * @param tableName table name.
     * @return boolean
     */
    private boolean verifyTableExist(Connection connection, String tableName){
    		//given tabelname, check exists or not.
		boolean tableExist = false;
		String selectAllTableQuery = "select count(*) from all_tables where table_name=?";
		PreparedStatement select = null;
		ResultSet result = null;
		try {
			select = connection.prepareStatement(selectAllTableQuery);
			select.setString(1, tableName);
			result = select.executeQuery();
			// count(*) yields a single row, and any count of 1 or more means the table exists. The
			// name is matched exactly against all_tables, so it must be given in upper case as
			// stored there. An SQLException is logged and reported as "does not exist".
			while(result.next()){
				int recordCount =result.getInt(1);
				if(recordCount >= 1) {
					tableExist = true;
					break;
				}
			}
		
		} catch (SQLException e) {
			logger.error("error while checking table exists or not for the table:"+tableName, e);
		} finally {	
			if (result != null) {
	            try {
	                result.close();
	            } catch (SQLException e) {
	                logger.error("Error closing result set while checking table exists or not for the table:"+tableName, e);
	            }
	        }
			if (select != null) {
	            try {
	            	select.close();
	            } catch (SQLException e) {
	            	logger.error("Error closing select statement while checking table exists or not for the table:"+tableName, e);
	            }
	        }
		}
		return tableExist;
    }
    
    /**
     * Given a encrypted table meta data, update the table with the password information for the matching criteria
     * as specified by the 'getNewEncryptedValue()' method. For example it might be a conversion, or a reset.
     * 
     * @param connection JDBC connection with which password will be updated.
     * @param tableMD Meta-Data about the table whose password will be updated-info Includes table name, column name, whether or not
     * the encrypted key is wrapped
     * @param helper Knows how to update the table either by resetting the value or applying a modified encryption scheme
     * (wrapped or some new algorithm/padding)
     * @return int indicating number of rows updated
     * @throws SQLException if a problem re-encrypting the data hash on the database
     */
    private int updateTable(Connection connection, EncryptedTableDataMD tableMD, InternalHelper helper)
            throws SQLException {
        int numUpdated = 0;
        // Column 1 is the encrypted value, column 2 is VERSION, and PK columns follow from 3 in
        // getPKFieldMDs() order. The update also binds PKs from 3, after the value (1) and VERSION
        // (2). For a two-field PK, the select reads columns 3 and 4 and the update binds
        // parameters 3 and 4. The alias "this" is needed because the CI_WFM_OPT condition refers
        // to this.WFM_NAME.
        String selectSql = "select " + tableMD.columnName + ", VERSION, " + tableMD.getPKColumns() + " from " + tableMD.tableName + " this";
        if (tableMD.sqlCondition != null){
        	selectSql += " WHERE (" + tableMD.sqlCondition + ")";
        }
        // Optimistic concurrency: the row is changed only if VERSION still equals the value read
        // by the select. This statement does not change VERSION itself.
        String updateSql = "update " + tableMD.tableName + " SET " + tableMD.columnName + " = ? WHERE VERSION = ? AND " + tableMD.getPKColumnWhereBindConditions();

        PreparedStatement select = connection.prepareStatement(selectSql);
        PreparedStatement update = connection.prepareStatement(updateSql);
        ResultSet result = null;
        try {
            result = select.executeQuery();
            List<List<Object>> updatedRows = new ArrayList<List<Object>>();
            while (result.next()) {
                String oldEncryptedValue = result.getString(1);
                // Null or blank values are skipped and not counted.
                if (StringUtilities.isBlankOrNull(oldEncryptedValue)) {
                    continue;
                }
                // The value is trimmed before the check, so what gets re-encrypted and stored is
                // the trimmed text.
                oldEncryptedValue = oldEncryptedValue.trim();
                // isWrapped is true for every table built in this class, so each non-blank value
                // must be recognised as encrypted by the helper or the row is skipped.
                if (tableMD.isWrapped && !helper.isEncrypted(oldEncryptedValue)) {
                    continue;
                }

                long version = result.getLong(2);
                List<Object> pkValues = tableMD.getPKValues(result, 3);

                String newEncryptedValue = helper.getNewEncryptedValue(tableMD, oldEncryptedValue);

                update.setString(1, newEncryptedValue);
                update.setLong(2, version);
                tableMD.bindPKValues(update, pkValues, 3);
                int updated = 0;
                try {
                    updated = update.executeUpdate();
                } catch (SQLException e) {
                    throw LoggedException.wrap(logger, "Error updating encrypted column '" + tableMD.columnName + "' on '"
                            + tableMD.tableName + "'. Key info " + helper.debugString(), e);
                }
                // Any count other than 1 means the row changed or vanished since it was read, and
                // the whole run stops here. Rows already updated in this loop stay updated; this
                // method issues no rollback.
                if (1 != updated) {
                    throw LoggedException.raised(logger, "Concurrency error while updating the secuirty hash for table " + tableMD.tableName + " with PKs" + tableMD.pkValuesToString(pkValues) + ". Rerun process again.");
                }
                updatedRows.add(pkValues);
                numUpdated++;
            }
            // Row PKs are logged only after the whole table has been processed.
            logger.info(helper.getLoggingVerb() +" " + numUpdated + " '" + tableMD.tableName + "' records' encrypted '" + tableMD.columnName + "' column data");
            for (List<Object> pkVals : updatedRows) {
                logger.info("     " + tableMD.pkValuesToString(pkVals));
            }
        } finally {
            safelyCloseDBResources(tableMD, select, update, result);
        }
        return numUpdated;
    }

    /**
     * Select the secret names of the table matching the criteria, read each secret with the old key and store it
     * again encrypted with the new key.
     * 
     * @param connection JDBC connection with which the secrets will be updated.
     * @param tableMD Meta-Data about the table whose secrets will be updated, includes table name, column name and condition
     * @param helper Knows how to read a secret with the old key and write it with the new key
     * @return int indicating number of rows updated
     * @throws SQLException if a problem re-encrypting the data hash on the database
     */
    private int updateSecretInventoryTableUsingHelper(Connection connection, EncryptedTableDataMD tableMD, UpdateSecInventoryHelper helper)
            throws SQLException {
        int numUpdated = 0;
        // If the table cannot be found, or the lookup itself fails, 0 is returned without
        // querying.
        if(!verifyTableExist(connection,tableMD.tableName)){
        	logger.info(tableMD.tableName+"doesnt exist");
        	return 0;
        }
        String selectSql = "select " + tableMD.columnName + " from " + tableMD.tableName + " this";
        if (tableMD.sqlCondition != null){
        	selectSql += " WHERE (" + tableMD.sqlCondition + ")";
        }

        PreparedStatement select = connection.prepareStatement(selectSql);
        ResultSet result = null;
        try {
            result = select.executeQuery();
            List<String> updatedRows = new ArrayList<String>();
            // Each secret is read with the old key and written back with the new key. No version check
            // is made. If one secret fails, the loop stops, and the secrets already written stay under
            // the new key.
            while (result.next()) {
                String secretName = result.getString(1);
                if (StringUtilities.isBlankOrNull(secretName)) {
                    continue;
                }
                secretName = secretName.trim();

                try {
                    byte[] secretValue = helper.getDecryptedSecretUsingOldKey(secretName);
                    helper.putEncryptedSecretUsingNewKey(secretName, secretValue);
                } catch (Exception e) {
                    throw LoggedException.wrap(logger, "Error updating SECRET' with SECRET NAME:"+ secretName  +"' on '" + "SEC_INVENTORY" + "'. Key info " + helper.debugString(), e);
                }
                numUpdated++;
                updatedRows.add(secretName);
            }
            logger.info(helper.getLoggingVerb() + " " + numUpdated + " '" + tableMD.tableName + "' records' encrypted '" + tableMD.columnName + "' column data");
            for (String secretName : updatedRows) {
                logger.info("     " + secretName);
            }
        } finally {
            safelyCloseDBResources(tableMD, select, null, result);
        }

        return numUpdated;
    }    
   
    private CallableStatement setConnectionAuditInfo(Connection connection, String srInfo, String userId) throws SQLException{
		CallableStatement statement = connection.prepareCall("begin CDX_APP_CONTEXT_PKG.SET_CLIENT_INFO(i_change_Info=>?, i_action_user=>?); end;");
		statement.setString(1, srInfo);
		// A null userId is sent as an empty string.
		statement.setString(2, userId!=null?userId:"");
		statement.execute();
		
		// The statement is returned still open, and closing it is left to the caller.
		return statement;
    }
    
    private void safelyClearConnectionAuditInfo(Connection connection) {
                     	
    	CallableStatement statement = null;
    	try {
            // Clearing sends an empty change info and an empty user.
            statement = setConnectionAuditInfo(connection, "", "");
        } catch (Exception e) {
            logger.error("Unable to clear connection audit info", e);
        }finally {
            // allowExceptions is false, so a failure to close is only logged.
            finishPassingSRInfo(statement, false);
        }
    }
    
    
    private void finishPassingSRInfo(CallableStatement passInfostatement, boolean allowExceptions) {
        try {
            if (passInfostatement != null)
                passInfostatement.close();
        } catch (Exception e) {
            String message = "Unable to close pass info statement ";
            if(allowExceptions) {
                throw LoggedException.wrap(logger, message, e);
            }
            logger.error(message, e);
        }
    }

    
    /**
     * Each resource is closed independently, so a failure closing one does not stop the others
     * from being closed.
     */
    private void safelyCloseDBResources(EncryptedTableDataMD tableMD, PreparedStatement select, PreparedStatement update, ResultSet result) {
        if (result != null) {
            try {
                result.close();
            } catch (SQLException e) {
                logger.error("Error closing result set while updating passwords on " + tableMD.tableName, e);
            }
        }
        if (update != null) {
            try {
                update.close();
            } catch (SQLException e) {
                logger.error("Error closing update statement while updating passwords on " + tableMD.tableName, e);
            }
        }
        if (select != null) {
            try {
                select.close();
            } catch (SQLException e) {
                logger.error("Error closing select statement while updating passwords on " + tableMD.tableName, e);
            }
        } 
    }

    /**
     * Describes one encrypted column: table, column, optional row filter and PK layout. isWrapped
     * starts as true.
     */
    private static class EncryptedTableDataMD {
        private String tableName;
        private String columnName;
        private String sqlCondition;
        private boolean isWrapped = true;
        private final Connection connection;
        private List<PKFieldMD>  pkFieldMDs;

        EncryptedTableDataMD(Connection connection) { 
            this.connection = connection; 
        }

        private List<PKFieldMD> getPKFieldMDs() {
            // The PK field list is built once per instance and reused by every later call.
            if (pkFieldMDs != null) {
                return pkFieldMDs;
            }

            pkFieldMDs = new ArrayList<PKFieldMD>();
            String sql = 
                    " select       tf.tbl_name, tf.fld_name,  f.data_type_flg, f.EXT_DATA_TYPE_FLG,cf.SEQ_NUM " +
                    "              from       CI_MD_CONST_FLD cf, CI_MD_CONST cns, CI_MD_TBL t, CI_MD_TBL_FLD tf, CI_MD_FLD f " + 
                    "  where   " + 
                    "                   cns.TBL_NAME = ? and cns.const_type_flg = 'PK' " +
                    "                and t.tbl_name = cns.tbl_name " + 
                    "               and cf.const_id = cns.const_id and cf.OWNER_FLG = cns.OWNER_FLG " +
                    "               and t.tbl_name = tf.tbl_name " + 
                    "               and tf.FLD_NAME = cf.FLD_NAME " +
                    "               and tf.FLD_NAME = f.FLD_NAME " +
                    " order by cf.SEQ_NUM, tf.SEQ_NUM, f.fld_name"; 

            try (PreparedStatement select = connection.prepareStatement(sql)) {
                // The metadata table name is matched as a value padded to 30 characters. For
                // example, 'CI_RPT_OPTION' (13 characters) is sent with 17 trailing spaces.
                select.setString(1, StringUtilities.padRight(tableName, 30));
                ResultSet fieldsSet = select.executeQuery();
                while (fieldsSet.next()) {
                    String name  = fieldsSet.getString(2);
                    String dataType = fieldsSet.getString(3);
                    String extDataType = fieldsSet.getString(4);
                    PKFieldMD field;
                    // extDataType is not trimmed, so the flag must match "FLG " with its trailing
                    // space.
                    if (dataType.equals("CHAR") && (StringUtilities.isBlankOrNull(extDataType) || "FLG ".equals(extDataType))) {
                        field = new PKFieldMD();
                    } else if (dataType.equals("VARC") && StringUtilities.isBlankOrNull(extDataType)) {
                        field = new PKFieldMD();
                    } else if (dataType.equals("NUMB") && StringUtilities.isBlankOrNull(extDataType)) {
                        field = new PKFieldMD();
                    } else {
                        // Only CHAR, VARC and NUMB fields without a different external type are
                        // supported. Any other PK field aborts processing of this table.
                        throw LoggedException.raised(logger, "Currently not supporting Table " + tableName + ", PK field '" + name + "': data type = '" + dataType + "', extDataType = '" + extDataType + "'");
                    }
                    // Field names come back padded from the metadata and are trimmed before being
                    // used in SQL.
                    field.name = name.trim();
                    pkFieldMDs.add(field);
                }

            } catch (SQLException e) {
                throw LoggedException.wrap(logger, "Error selecting PK column meta-data for table " + tableName, e);
            }
 
            return pkFieldMDs;
        }

        public String getPKColumns() {
            StringBuilder builder = new StringBuilder();
            Iterator<PKFieldMD> iter = getPKFieldMDs().iterator();
            while(iter.hasNext()) {
                PKFieldMD each = iter.next();
                builder.append(each.getColumnName());
                if (iter.hasNext()) {
                    builder.append(", ");
                }
            }
            return builder.toString();
        }

        /**
         * Both lists must have the same length. The output looks like (NAME1 = 'a', NAME2 = 'b').
         */
        public String pkValuesToString(List<Object> pkValues) {
            StringBuilder builder = new StringBuilder("(");
            Iterator<Object> valuesIter = pkValues.iterator();
            List<PKFieldMD> pkFields = getPKFieldMDs();
            if (pkFields.size() != pkValues.size()) {
                throw LoggedException.raised(logger, "Number of PK values does not match number of PK fields!");
            }

            Iterator<PKFieldMD> iter = pkFields.iterator();
            while(iter.hasNext()) {
                PKFieldMD each = iter.next();
                Object value = valuesIter.next();
                builder.append(each.getColumnName());
                builder.append(" = ");
                builder.append(each.toString(value));
                if (iter.hasNext()) {
                    builder.append(", ");
                }
            }
            builder.append(")");
            return builder.toString();
        }

        public void bindPKValues(PreparedStatement update, List<Object> pkValues, int startIndex) throws SQLException {
            int index = startIndex;
            Iterator<Object> valuesIter = pkValues.iterator();
            List<PKFieldMD> pkFields = getPKFieldMDs();
            if (pkFields.size() != pkValues.size()) {
                throw LoggedException.raised(logger, "Number of PK values does not match number of PK fields!");
            }

            for (PKFieldMD each : pkFields) {
                Object value = valuesIter.next();
                each.bind(update, value, index);
                index++;
            }
        }

        public List<Object> getPKValues(ResultSet resultSet, int startIndex) throws SQLException {
            int index = startIndex;
            List<Object> result = new ArrayList<Object>();

            List<PKFieldMD> pkFields = getPKFieldMDs();
            for (PKFieldMD each : pkFields) {
                Object value = each.getValue(resultSet, index);
                result.add(value);
                index++;
            }

            return result;
        }

        /**
         * Produces "A = ?  AND B = ? " in the same order as getPKColumns(), so the binds line up
         * with getPKValues().
         */
        public String getPKColumnWhereBindConditions() {
            StringBuilder builder = new StringBuilder();
            Iterator<PKFieldMD> iter = getPKFieldMDs().iterator();
            while(iter.hasNext()) {
                PKFieldMD each = iter.next();
                builder.append(each.getColumnName());
                builder.append(" = ? ");
                if (iter.hasNext()) {
                    builder.append(" AND ");
                }
            }
            return builder.toString();
        }
    }

    private static class PKFieldMD {
        private String name;

        public String getColumnName(){
            return name;
        }

        public String toString(Object value){
            if (!(value instanceof String)) {
                throw LoggedException.raised(logger, "Incorrect type received for field " + name +  ", expected a String, got " + value.getClass() + ": " + value.toString());
            }
            return "'" + ((String)value) + "'";
        }

        public void bind(PreparedStatement update, Object value, int index) throws SQLException {
            if (!(value instanceof String)) {
                 throw LoggedException.raised(logger, "Incorrect type received for field " + name +  ", expected a String, got " + value.getClass() + ": " + value.toString());
            }
            update.setString(index, (String) value);
        }

        /**
         * Every PK value, including NUMB fields, is read as a String. This keeps the String checks
         * in toString() and bind() satisfied for non-null values.
         */
        public String getValue(ResultSet resultSet, int index) throws SQLException {
           return resultSet.getString(index);
        }
    }



	/**
	 * @return the isDevAuditEnabled
	 */
	public boolean isDevAuditEnabled() {
		return isDevAuditEnabled;
	}

	/**
	 * @param isDevAuditEnabled the isDevAuditEnabled to set
	 */
	public void setDevAuditEnabled(boolean isDevAuditEnabled) {
		this.isDevAuditEnabled = isDevAuditEnabled;
	}

	

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the srInfo
	 */
	public String getSrInfo() {
		return srInfo;
	}

	/**
	 * @param srInfo the srInfo to set
	 */
	public void setSrInfo(String srInfo) {
		this.srInfo = srInfo;
	}

}
