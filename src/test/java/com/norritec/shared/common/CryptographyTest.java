package com.norritec.shared.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.norritec.shared.common.cryptography.CryptographyInstance;
import com.norritec.shared.common.cryptography.LegacyCryptography;
import com.norritec.shared.common.cryptography.TestKeyStores;
import com.norritec.shared.environ.ApplicationProperties;

import java.nio.file.Path;

import javax.naming.Context;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CryptographyTest {
    @TempDir
    static Path dir;

    @AfterAll
    static void clear() {
        TestKeyStores.configure(ApplicationProperties.EJB_CONTEXT_FACTORY, null, ApplicationProperties.EJB_PASSWORD, null,
                ApplicationProperties.EJB_PROVIDER_URL, null, ApplicationProperties.EJB_USER_ID, null,
                ApplicationProperties.GEOCODE_DS_CONTEXT_FACTORY, null, ApplicationProperties.GEOCODE_DS_PASSWORD, null,
                ApplicationProperties.GEOCODE_DS_USER_ID, null,
                ApplicationProperties.KEYSTORE_FILE, null, ApplicationProperties.LEGACY_KEYSTORE_FILE, null);
    }

    @Test
    void j4ClientPropertiesGetTheDecryptedPasswords() throws Exception {
        TestKeyStores.configure(ApplicationProperties.EJB_CONTEXT_FACTORY, null, ApplicationProperties.GEOCODE_DS_CONTEXT_FACTORY, null);
        assertNull(ApplicationProperties.buildEJBClientProperties());
        assertNull(ApplicationProperties.buildGeoCodeClientProperties());

        TestKeyStores.configure(ApplicationProperties.KEYSTORE_FILE, TestKeyStores.makeKeyStore(dir, "system.p12", "current"),
                ApplicationProperties.KEYSTORE_PASSWORD, TestKeyStores.PASSWORD, ApplicationProperties.KEYSTORE_KEY_ALIAS, "current",
                ApplicationProperties.LEGACY_KEYSTORE_FILE, TestKeyStores.makeKeyStore(dir, "legacy.p12", "old"),
                ApplicationProperties.LEGACY_KEYSTORE_PASSWORD, TestKeyStores.PASSWORD,
                ApplicationProperties.LEGACY_KEYSTORE_KEY_ALIAS, "old");
        String ejbPassword = new CryptographyInstance().encryptAndWrap("ejb pw");
        assertFalse(LegacyCryptography.isEncrypted(ejbPassword));
        TestKeyStores.configure(ApplicationProperties.EJB_CONTEXT_FACTORY, "test.InitialContextFactory",
                ApplicationProperties.EJB_PROVIDER_URL, "test://ejb", ApplicationProperties.EJB_USER_ID, "ejbuser",
                ApplicationProperties.EJB_PASSWORD, ejbPassword,
                ApplicationProperties.GEOCODE_DS_CONTEXT_FACTORY, "test.InitialContextFactory",
                ApplicationProperties.GEOCODE_DS_PASSWORD, LegacyCryptography.encryptAndWrap("geo pw"),
                ApplicationProperties.GEOCODE_DS_USER_ID, LegacyCryptography.encryptAndWrap("geouser"));
        assertEquals("ejb pw", ApplicationProperties.buildEJBClientProperties().get(Context.SECURITY_CREDENTIALS));
        assertEquals("geo pw", ApplicationProperties.buildGeoCodeClientProperties().get(Context.SECURITY_CREDENTIALS));
        assertEquals("geouser", ApplicationProperties.buildGeoCodeClientProperties().get(Context.SECURITY_PRINCIPAL));
        TestKeyStores.configure(ApplicationProperties.EJB_PROVIDER_URL, null, ApplicationProperties.EJB_USER_ID, null);
        assertEquals("ejb pw", ApplicationProperties.buildEJBClientProperties().get(Context.SECURITY_CREDENTIALS));
    }
}
