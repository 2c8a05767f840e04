/*
 * Checks PasswordEncoder's encode and decode on a fixed value at the rotation boundary, on a round
 * trip through non-ASCII text, and on the empty-string result for bad input.
 */
package com.norritec.shared.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PasswordEncoderTest {

    @Test
    void j18EncodeDecodeRoundTrip() {
        // The rotation of 33 wraps characters below it: ' ' (32) encodes as FE, '!' (33) as 00.
        assertEquals("2120FE410021", PasswordEncoder.encode("A b!"));
        assertEquals("A b!", PasswordEncoder.decode("2120FE410021"));
        String password = "s3cr3t-Pässword~";
        assertEquals(password, PasswordEncoder.decode(PasswordEncoder.encode(password)));
    }

    @Test
    void badInputGivesEmptyString() {
        assertEquals("", PasswordEncoder.encode(null));
        assertEquals("", PasswordEncoder.decode(null));
        // Both inputs have an odd length, unlike the twelve-character encoded value above.
        assertEquals("", PasswordEncoder.decode("2"));
        assertEquals("", PasswordEncoder.decode("21412"));
    }
}
