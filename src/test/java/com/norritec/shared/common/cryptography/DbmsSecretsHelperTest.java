/*
 * Stores a secret with DbmsSecretsHelper.callPutSecret on the connection from OracleStandIn.open()
 * and reads it back with GetSecretFromDatabase. The test also covers name trimming, an unknown
 * name, a wrong key and an unsupported algorithm.
 */
package com.norritec.shared.common.cryptography;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norritec.shared.stubs.OracleStandIn;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;

class DbmsSecretsHelperTest {

    @Test
    void j7PutThenGetSecret() throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(DbmsSecretsHelper.ENCRYPTION_ALGORITHM_KEY_SIZE);
        SecretKey key = generator.generateKey();
        byte[] secret = "db password".getBytes(StandardCharsets.UTF_8);
        try (Connection connection = OracleStandIn.open()) {
            // The name is stored with spaces around it, and both reads below find it, once trimmed
            // and once with a trailing space.
            DbmsSecretsHelper.callPutSecret(connection, " DB_PWD ", secret, DbmsSecretsHelper.ENCRYPTION_ALGORITHM, "key1",
                    key.getEncoded(), DbmsSecretsHelper.HASH_ALGORITHM);
            assertArrayEquals(secret, DbmsSecretsHelper.GetSecretFromDatabase(connection, "DB_PWD", "key1", key));
            assertArrayEquals(secret, DbmsSecretsHelper.GetSecretFromDatabase(connection, "DB_PWD ", "key1", key));
            // An unknown name gives null rather than an exception.
            assertNull(DbmsSecretsHelper.GetSecretFromDatabase(connection, "OTHER", "key1", key));

            RuntimeException wrongKey = assertThrows(RuntimeException.class,
                    () -> DbmsSecretsHelper.GetSecretFromDatabase(connection, "DB_PWD", "key2", generator.generateKey()));
            assertTrue(wrongKey.getCause().getMessage().startsWith("VERIFICATION HASH MISMATCH"));
            // The put call rejects ENCRYPT_DES, and this failure is also wrapped in a
            // RuntimeException.
            RuntimeException badAlgorithm = assertThrows(RuntimeException.class, () -> DbmsSecretsHelper.callPutSecret(connection,
                    "DB_PWD", secret, "ENCRYPT_DES", "key1", key.getEncoded(), DbmsSecretsHelper.HASH_ALGORITHM));
            assertTrue(badAlgorithm.getCause().getMessage().contains("not supported"));
        }
    }
}
