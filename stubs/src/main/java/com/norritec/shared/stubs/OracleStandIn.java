// Stand-in for the Oracle database (tests only): H2 in Oracle mode plus the server-side procedures the code calls.
package com.norritec.shared.stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Test stand-in for the Oracle database the key change code runs against: a private H2 database in
 * memory in Oracle mode, loaded with encrypted-data-schema.sql, plus the view ALL_TABLES. The
 * PL/SQL blocks H2 cannot parse, calling OUAF_SECURITY.PUT_SECRET, OUAF_SECURITY.GET_SECRET and
 * CDX_APP_CONTEXT_PKG.SET_CLIENT_INFO, are done here in Java on the H2 connection, with the bind
 * positions of DbmsSecretsHelper and UpdateEncryptedDataOnDB. SET_CLIENT_INFO keeps its values in
 * the session variables @CHANGE_INFO and @ACTION_USER.
 */
public final class OracleStandIn {

    private static final String SCHEMA = "classpath:/com/norritec/shared/common/cryptography/encrypted-data-schema.sql";

    private OracleStandIn() {
    }

    /**
     * A new connection to a new database holding the schema.
     */
    public static Connection open() throws SQLException {
        Connection h2 = DriverManager.getConnection("jdbc:h2:mem:;MODE=Oracle");
        try (Statement statement = h2.createStatement()) {
            statement.execute("RUNSCRIPT FROM '" + SCHEMA + "'");
            statement.execute("CREATE VIEW ALL_TABLES AS SELECT TABLE_SCHEMA OWNER, TABLE_NAME "
                    + "FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE = 'BASE TABLE'");
        }
        return (Connection) Proxy.newProxyInstance(OracleStandIn.class.getClassLoader(), new Class<?>[] { Connection.class },
                (proxy, method, args) -> {
                    // Only the one-argument prepareCall is intercepted; other overloads go
                    // straight to H2, unlike Oracle, which accepts PL/SQL blocks in every form.
                    if (method.getName().equals("prepareCall") && args.length == 1) {
                        String sql = (String) args[0];
                        for (String procedure : new String[] { "OUAF_SECURITY.PUT_SECRET", "OUAF_SECURITY.GET_SECRET",
                                "CDX_APP_CONTEXT_PKG.SET_CLIENT_INFO" }) {
                            if (sql.contains(procedure)) {
                                return Proxy.newProxyInstance(OracleStandIn.class.getClassLoader(),
                                        new Class<?>[] { CallableStatement.class }, new Call(h2, procedure));
                            }
                        }
                    }
                    return invoke(h2, method, args);
                });
    }

    private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * One call of a procedure: keeps the bound values by position, runs on execute().
     */
    private static final class Call implements InvocationHandler {
        private final Connection h2;
        private final String procedure;
        private final Map<Integer, Object> values = new HashMap<>();

        Call(Connection h2, String procedure) {
            this.h2 = h2;
            this.procedure = procedure;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Only the few methods named here work; any other CallableStatement method throws
            // UnsupportedOperationException, unlike a JDBC driver.
            switch (method.getName()) {
                case "setString":
                case "setBytes":
                    values.put((Integer) args[0], args[1]);
                    return null;
                // The declared out type is ignored, and close releases nothing, unlike a real
                // statement.
                case "registerOutParameter":
                case "close":
                    return null;
                // Input and output values share one map, so a getter on a position that was only
                // bound returns the bound value, and getInt on a position never set fails with a
                // NullPointerException instead of returning 0 as JDBC does for SQL NULL.
                case "getInt":
                case "getBytes":
                    return values.get(args[0]);
                case "execute":
                    execute();
                    return false;
                default:
                    throw new UnsupportedOperationException(procedure + ": " + method.getName());
            }
        }

        private void execute() throws SQLException, GeneralSecurityException {
            if (procedure.equals("OUAF_SECURITY.PUT_SECRET")) {
                values.put(7, putSecret((String) values.get(1), (byte[]) values.get(2), (String) values.get(3),
                        (byte[]) values.get(4), (String) values.get(5), (String) values.get(6)));
            } else if (procedure.equals("OUAF_SECURITY.GET_SECRET")) {
                getSecret((String) values.get(1), (byte[]) values.get(2));
            } else {
                try (PreparedStatement set = h2.prepareStatement("SET @CHANGE_INFO = ?");
                        PreparedStatement user = h2.prepareStatement("SET @ACTION_USER = ?")) {
                    set.setString(1, (String) values.get(1));
                    set.execute();
                    user.setString(1, (String) values.get(2));
                    user.execute();
                }
            }
        }

        /**
         * 0 added, 4 updated, 1 unknown algorithm, 2 database error.
         */
        private int putSecret(String name, byte[] secret, String keyName, byte[] key, String encryptionAlg, String hashAlg)
                throws GeneralSecurityException {
            if (!"ENCRYPT_AES256".equals(encryptionAlg) || !"HMAC_SH256".equals(hashAlg)) {
                return 1;
            }
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = concat(iv, cipher.doFinal(secret));
            try (PreparedStatement update = h2.prepareStatement("UPDATE SEC_INVENTORY SET ENC_KEY_NAME = ?, ENCRYPTION_ALG = ?, "
                    + "SECRET_BYTES = ?, VERIFICATION_HASH_ALG = ?, VERIFICATION_HASH = ? WHERE SECRET_NAME = ?");
                    PreparedStatement insert = h2.prepareStatement("INSERT INTO SEC_INVENTORY (ENC_KEY_NAME, ENCRYPTION_ALG, "
                            + "SECRET_BYTES, VERIFICATION_HASH_ALG, VERIFICATION_HASH, SECRET_NAME) VALUES (?, ?, ?, ?, ?, ?)")) {
                for (PreparedStatement each : new PreparedStatement[] { update, insert }) {
                    each.setString(1, keyName);
                    each.setString(2, encryptionAlg);
                    each.setBytes(3, encrypted);
                    each.setString(4, hashAlg);
                    each.setBytes(5, hmac(key, encrypted));
                    each.setString(6, name);
                }
                if (update.executeUpdate() == 1) {
                    return 4;
                }
                insert.executeUpdate();
                return 0;
            } catch (SQLException e) {
                return 2;
            }
        }

        /**
         * Sets 3 (return code: 0 found, 1 not found, 3 verification hash mismatch, 2 database
         * error) and 4 (the secret).
         */
        private void getSecret(String name, byte[] key) throws GeneralSecurityException {
            values.put(3, 1);
            try (PreparedStatement select = h2.prepareStatement(
                    "SELECT SECRET_BYTES, VERIFICATION_HASH FROM SEC_INVENTORY WHERE SECRET_NAME = ?")) {
                select.setString(1, name);
                try (ResultSet result = select.executeQuery()) {
                    if (!result.next()) {
                        return;
                    }
                    byte[] encrypted = result.getBytes(1);
                    if (!MessageDigest.isEqual(hmac(key, encrypted), result.getBytes(2))) {
                        values.put(3, 3);
                        return;
                    }
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(encrypted, 0, 16));
                    values.put(4, cipher.doFinal(encrypted, 16, encrypted.length - 16));
                    values.put(3, 0);
                }
            } catch (SQLException e) {
                values.put(3, 2);
            }
        }

        private static byte[] hmac(byte[] key, byte[] data) throws GeneralSecurityException {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        }

        private static byte[] concat(byte[] first, byte[] second) {
            byte[] result = Arrays.copyOf(first, first.length + second.length);
            System.arraycopy(second, 0, result, first.length, second.length);
            return result;
        }
    }
}
