package com.norritec.shared.common.cryptography;

import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Keeps the checksum of the key the database's encrypted values are under, in the one row of
 * CI_CRYPT_KEY_CHKSUM: the authenticatable digest a cryptography instance computes over a fixed
 * text. Only an instance with the same key finds the stored checksum authentic.
 */
public final class CryptographyKeyCheckSum {
    private static final Logger logger = LoggerFactory.getLogger(CryptographyKeyCheckSum.class);
    private static final String CHECKSUM_TEXT = "CryptographyKeyCheckSum";

    /**
     * How the stored checksum compares with a cryptography instance's key.
     */
    public enum ChecksumResult {
        /** The stored checksum is the instance's. */
        MATCHES,
        /** No checksum is stored. */
        NO_ROW,
        /** The stored checksum is that of another key. */
        MISMATCH
    }

    /**
     * Compares the stored checksum with the given instance's key.
     */
    public ChecksumResult verifyPasswordChecksum(Connection connection, ICryptographyInstance cryptographyInstance) throws SQLException {
        try (PreparedStatement select = connection.prepareStatement("select KEY_CHKSUM from CI_CRYPT_KEY_CHKSUM");
                ResultSet result = select.executeQuery()) {
            if (!result.next()) {
                logger.info("No key checksum stored");
                return ChecksumResult.NO_ROW;
            }
            if (cryptographyInstance.isAuthentic(CHECKSUM_TEXT, result.getString(1).trim())) {
                return ChecksumResult.MATCHES;
            }
            logger.info("The stored key checksum is not the one of " + cryptographyInstance.debugString());
            return ChecksumResult.MISMATCH;
        }
    }

    /**
     * Stores the checksum of the given instance's key in place of the old one.
     */
    public void updatePasswordHash(Connection connection, ICryptographyInstance cryptographyInstance) throws SQLException {
        String checksum = cryptographyInstance.computeAuthenticatableDigest(CHECKSUM_TEXT);
        try (PreparedStatement update = connection.prepareStatement("update CI_CRYPT_KEY_CHKSUM set KEY_CHKSUM = ?")) {
            update.setString(1, checksum);
            if (update.executeUpdate() > 0) {
                logger.info("Updated the key checksum to the one of " + cryptographyInstance.debugString());
                return;
            }
        }
        try (PreparedStatement insert = connection.prepareStatement("insert into CI_CRYPT_KEY_CHKSUM (KEY_CHKSUM) values (?)")) {
            insert.setString(1, checksum);
            insert.executeUpdate();
        }
        logger.info("Stored the key checksum of " + cryptographyInstance.debugString());
    }
}
