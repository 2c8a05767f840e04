/*
 * Tests that re-encrypting the database moves the matching encrypted columns, the stored secrets
 * and the key checksum from an old key to a new one, and that a reset replaces matching values
 * with stars while leaving the rest alone. Two AES keys are made once per class in temporary
 * PKCS12 files and reach the key store wrappers only through properties. Each test then opens a
 * connection and seeds rows across four tables, some matching their table's condition and some
 * not. values() snapshots the encrypted columns by row id so each test can compare before and
 * after, and auditInfo reads the session variables set during a run.
 */
package com.norritec.shared.common.cryptography;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norritec.shared.common.SystemKeyStoreWrapper;
import com.norritec.shared.common.cryptography.CryptographyKeyCheckSum.ChecksumResult;
import com.norritec.shared.common.cryptography.UpdateEncryptedDataOnDB.EncryptedDataHashUpdateResult;
import com.norritec.shared.environ.ApplicationProperties;
import com.norritec.shared.stubs.OracleStandIn;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.Key;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateEncryptedDataOnDBTest {
    /** Rows matching their table's condition, and the others (not matching, blank, not encrypted). */
    private static final List<String> MATCHING = List.of("R1", "S1", "W11", "W22", "B1");
    /**
     * W21 differs from W11 only in its workflow's type (W2 is F1SS, W1 is F1DB), and R2 only in
     * its option code, so these rows show that both conditions are checked.
     */
    private static final List<String> OTHERS = List.of("R2", "R3", "S2", "W21");

    @TempDir
    static Path dir;
    /**
     * The raw keys, needed where DbmsSecretsHelper takes key bytes or a Key rather than a
     * CryptographyInstance.
     */
    static Key oldSecretKey;
    static Key newSecretKey;
    /**
     * oldKey encrypts the seeded values and newKey decrypts the results, so a value that was not
     * moved cannot decrypt to its expected text.
     */
    static CryptographyInstance oldKey;
    static CryptographyInstance newKey;
    /**
     * Opened in seed and closed in close, so each test has its own connection.
     */
    Connection connection;

    @BeforeAll
    static void keyStores() throws Exception {
        // The properties must be set before either wrapper's getInstance is called, since they are
        // the only place the new store files are named.
        TestKeyStores.configure(ApplicationProperties.LEGACY_KEYSTORE_FILE, TestKeyStores.makeKeyStore(dir, "legacy.p12", "oldkey"),
                ApplicationProperties.LEGACY_KEYSTORE_PASSWORD, TestKeyStores.PASSWORD,
                ApplicationProperties.LEGACY_KEYSTORE_KEY_ALIAS, "oldkey",
                ApplicationProperties.KEYSTORE_FILE, TestKeyStores.makeKeyStore(dir, "system.p12", "newkey"),
                ApplicationProperties.KEYSTORE_PASSWORD, TestKeyStores.PASSWORD);
        oldKey = new CryptographyInstance(SystemLegacyKeyStoreWrapper.getInstance(), "oldkey");
        newKey = new CryptographyInstance(SystemKeyStoreWrapper.getInstance(), "newkey");
        // Entries are read with the store password because makeKeyStore protects each entry with
        // that same PASSWORD.
        oldSecretKey = SystemLegacyKeyStoreWrapper.getInstance().getKeyStore().getKey("oldkey", TestKeyStores.PASSWORD.toCharArray());
        newSecretKey = SystemKeyStoreWrapper.getInstance().getKeyStore().getKey("newkey", TestKeyStores.PASSWORD.toCharArray());
    }

    @AfterAll
    static void clearKeyStores() {
        // Only the two file properties are removed; the passwords and the legacy alias stay set.
        TestKeyStores.configure(ApplicationProperties.LEGACY_KEYSTORE_FILE, null, ApplicationProperties.KEYSTORE_FILE, null);
    }

    @BeforeEach
    void seed() throws SQLException {
        connection = OracleStandIn.open();
        // The workflow types seeded here decide which CI_WFM_OPT rows match: W11 and W21 share
        // option type F1DP, yet only W11 is expected to change.
        exec("insert into CI_WFM values (?, ?)", "W1", "F1DB");
        exec("insert into CI_WFM values (?, ?)", "W2", "F1SS");
        // old(id) stores "pw-" + id under the old key, so for R1 a moved value must decrypt with
        // the new key to "pw-R1".
        exec("insert into CI_RPT_OPTION values (?, ?, ?, 1)", "R1", "RPPS", old("R1"));
        exec("insert into CI_RPT_OPTION values (?, ?, ?, 1)", "R2", "RPXX", old("R2"));
        // A single blank is not an encrypted value and has to come through untouched.
        exec("insert into CI_RPT_OPTION values (?, ?, ?, 1)", "R3", "RPPS", " ");
        exec("insert into CI_XAI_SNDR_CTX values (?, ?, ?, 1)", "S1", "SMPW", old("S1"));
        exec("insert into CI_XAI_SNDR_CTX values (?, ?, ?, 1)", "S2", "JMSP", "plain");
        // The columns are workflow name, sequence, option type and value; values() keys these rows
        // as name plus sequence, so W1 with sequence 1 becomes "W11".
        exec("insert into CI_WFM_OPT values (?, ?, ?, ?, 1)", "W1", 1, "F1DP", old("W11"));
        exec("insert into CI_WFM_OPT values (?, ?, ?, ?, 1)", "W2", 1, "F1DP", old("W21"));
        exec("insert into CI_WFM_OPT values (?, ?, ?, ?, 1)", "W2", 2, "F1PW", old("W22"));
        exec("insert into CI_BATCH_CTRL_P values (?, ?, ?, 1)", "B1", "ENCR", old("B1"));
    }

    @AfterEach
    void close() throws SQLException {
        connection.close();
    }

    @Test
    void j5UpdateTablesMovesValuesSecretsAndChecksumToTheNewKey() throws Exception {
        for (String name : List.of("SECRET_A", "SECRET_B")) {
            // Both secrets are stored under the old alias and key; they make up the expected
            // SEC_INVENTORY count of 2.
            DbmsSecretsHelper.callPutSecret(connection, name, bytes(name), DbmsSecretsHelper.ENCRYPTION_ALGORITHM, "oldkey",
                    oldSecretKey.getEncoded(), DbmsSecretsHelper.HASH_ALGORITHM);
        }
        // Records the old key's checksum. The second run below shows that updateTables does
        // nothing when the stored checksum is not the source key's.
        new CryptographyKeyCheckSum().updatePasswordHash(connection, oldKey);
        List<String> auditDuringRun = new ArrayList<>();
        // Records the session's change info on each re-encryption, showing it is set while values
        // are moved; one entry is expected per MATCHING row, five in all.
        CryptographyKeyChangeHelper keyChange = new CryptographyKeyChangeHelper(oldKey, newKey) {
            @Override
            public String reencryptWrapped(String oldEncryptedValue) {
                auditDuringRun.add(auditInfo());
                return super.reencryptWrapped(oldEncryptedValue);
            }
        };
        UpdateEncryptedDataOnDB updater = new UpdateEncryptedDataOnDB();
        // These settings are what auditInfo is expected to read as "SR-42/tester" during the run.
        updater.setDevAuditEnabled(true);
        updater.setSrInfo("SR-42");
        updater.setUserId("tester");
        Map<String, String> before = values();

        EncryptedDataHashUpdateResult result = updater.updateTables(connection, keyChange);

        assertEquals(ChecksumResult.MATCHES, result.hashResult);
        // One count per table plus the secrets, for example CI_WFM_OPT 2 for W11 and W22, which
        // makes seven rows in all.
        assertEquals(Map.of("CI_RPT_OPTION", 1, "CI_XAI_SNDR_CTX", 1, "CI_WFM_OPT", 2, "CI_BATCH_CTRL_P", 1, "SEC_INVENTORY", 2),
                result.rowsUpdatedByTable);
        Map<String, String> after = values();
        for (String id : MATCHING) {
            assertEquals("pw-" + id, newKey.decrypt(after.get(id)));
        }
        for (String id : OTHERS) {
            assertEquals(before.get(id), after.get(id));
        }
        for (String name : List.of("SECRET_A", "SECRET_B")) {
            // Each secret must now read back under the new alias and key with its original bytes.
            assertArrayEquals(bytes(name), DbmsSecretsHelper.GetSecretFromDatabase(connection, name, "newkey", newSecretKey));
        }
        assertEquals(ChecksumResult.MATCHES, new CryptographyKeyCheckSum().verifyPasswordChecksum(connection, newKey));
        assertEquals(Collections.nCopies(MATCHING.size(), "SR-42/tester"), auditDuringRun);
        // After the run the session variables read as "null/null", so the change info does not
        // outlive updateTables.
        assertEquals("null/null", auditInfo());

        // The stored checksum is now the new key's, not the old one's: nothing is touched.
        EncryptedDataHashUpdateResult again = updater.updateTables(connection, keyChange);
        // keyChange still names the old key as its source, while the stored checksum now belongs
        // to the new key.
        assertEquals(ChecksumResult.MISMATCH, again.hashResult);
        assertEquals(0, again.getTotalRowsUpdated());
        assertEquals(after, values());
    }

    @Test
    void j6ResetTablesStarsOutCurrentAndLegacyValues() throws Exception {
        // B2 is encrypted with LegacyCryptography rather than a CryptographyInstance, and is still
        // expected to be starred, which raises CI_BATCH_CTRL_P's count to 2.
        exec("insert into CI_BATCH_CTRL_P values (?, ?, ?, 1)", "B2", "ENCR", LegacyCryptography.encryptAndWrap("legacy"));
        Map<String, String> before = values();

        // The seeded values were encrypted with the old key, yet newKey is passed and afterwards
        // its checksum matches. Reset replaces the values without needing to decrypt them.
        Map<String, Integer> rows = new UpdateEncryptedDataOnDB().resetTables(connection, newKey);

        // Unlike updateTables, reset reports no SEC_INVENTORY count.
        assertEquals(Map.of("CI_RPT_OPTION", 1, "CI_XAI_SNDR_CTX", 1, "CI_WFM_OPT", 2, "CI_BATCH_CTRL_P", 2), rows);
        Map<String, String> after = values();
        for (String id : List.of("R1", "S1", "W11", "W22", "B1", "B2")) {
            assertEquals("***", after.get(id));
        }
        for (String id : OTHERS) {
            assertEquals(before.get(id), after.get(id));
        }
        assertEquals(ChecksumResult.MATCHES, new CryptographyKeyCheckSum().verifyPasswordChecksum(connection, newKey));
    }

    private static String old(String id) {
        return oldKey.encryptAndWrap("pw-" + id);
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Binds each value by position; JDBC parameters are numbered from 1, so the value at index 0
     * fills the first "?".
     */
    private void exec(String sql, Object... values) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            statement.execute();
        }
    }

    /** The encrypted values of the four tables by row id (CI_WFM_OPT: name and sequence). */
    private Map<String, String> values() throws SQLException {
        // Trimming makes the keys equal to the plain ids in MATCHING and OTHERS. The prefixes R,
        // S, W and B keep the ids of the four tables apart, so no put overwrites another.
        Map<String, String> result = new HashMap<>();
        try (ResultSet rows = connection.createStatement().executeQuery(
                "select trim(RPT_OPTION_ID), RPT_OPTION_VAL from CI_RPT_OPTION union all "
                        + "select trim(SNDR_CTX_ID), F1_CTXT_VAL_LONG from CI_XAI_SNDR_CTX union all "
                        + "select trim(WFM_NAME) || SEQ_NUM, WFM_OPT_VAL from CI_WFM_OPT union all "
                        + "select trim(BATCH_PARM_ID), BATCH_PARM_VAL from CI_BATCH_CTRL_P")) {
            while (rows.next()) {
                result.put(rows.getString(1), rows.getString(2));
            }
        }
        return result;
    }

    /** The change info and user that SET_CLIENT_INFO keeps for the session. */
    private String auditInfo() {
        // Session variables that were never set read back as SQL null; getString returns null,
        // which the concatenation turns into "null".
        try (ResultSet info = connection.createStatement().executeQuery("select @CHANGE_INFO, @ACTION_USER")) {
            info.next();
            return info.getString(1) + "/" + info.getString(2);
        } catch (SQLException e) {
            // Made unchecked so that auditInfo can be called inside the overridden
            // reencryptWrapped, which declares no SQLException.
            throw new IllegalStateException(e);
        }
    }
}
