/*
 * Loads key=value settings from an ENVIRON.INI file in a configured directory into a Properties
 * object. The no-argument constructor reads the directory and an optional SPLEBASE override from
 * ApplicationProperties; the other constructor takes the directory directly and applies no
 * override. setProperties finds the file, passes each line to processIniFileLine to fill a fresh
 * Properties, and keeps the result only once the whole file has been read. environFileExists
 * reports whether any properties are held, and getProperties returns a copy of them.
 */
package com.norritec.shared.environ;

import com.norritec.shared.common.LoggedException;
import com.norritec.shared.common.StringUtilities;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;
import java.util.regex.Pattern;

public class EnvironIniHelper {
  private static final Logger logger = LoggerFactory.getLogger(EnvironIniHelper.class);

  private static final String ENVIRON_INI = "ENVIRON.INI";

  /**
   * Stays null when no directory is configured, unless the SPLEBASE override creates it.
   */
  private Properties environIniProperties;

  /**
   * Splitting with a limit of 2 cuts only at the first '=', so any later '=' stays in the value.
   */
  private final Pattern equalsPattern = Pattern.compile("=");

  public EnvironIniHelper() {
    String environIniDirectory = ApplicationProperties
        .getNullableProperty("spl.runtime.environ.init.dir");
    setProperties(environIniDirectory);

    // Overridability of SPLEBASE
    String overrideSPLEBASE = ApplicationProperties
        .getNullableProperty("spl.runtime.environ.SPLEBASE");
    // The override replaces any SPLEBASE read from the file, and it creates the properties even
    // when no file was loaded, so environFileExists then returns true.
    if (overrideSPLEBASE != null) {
      if (environIniProperties == null) {
        environIniProperties = new Properties();
      }
      environIniProperties.put("SPLEBASE", overrideSPLEBASE);
      logger.debug("using override SPLEBASE=" + environIniProperties.getProperty("SPLEBASE"));
    }
  }

  public EnvironIniHelper(String environIniDirectory) {
    setProperties(environIniDirectory);
  }

  private void setProperties(String environIniDirectory) {
    // A null or blank directory skips loading entirely, so no exception is raised and the
    // properties stay as they were.
    if (StringUtilities.notEmptyOrBlank(environIniDirectory)) {
      File environIniFile = getEnvironIniFile(environIniDirectory);
      BufferedReader iniFileReader = null;
      try {
        Properties propertyLoadTarget = new Properties();
        iniFileReader = new BufferedReader(new FileReader(environIniFile));
        String lineRead;
        while ((lineRead = iniFileReader.readLine()) != null) {
          processIniFileLine(propertyLoadTarget, lineRead);
        }
        // Assigned only after every line is parsed, so a read failure never leaves a partly filled
        // set in place.
        this.environIniProperties = propertyLoadTarget;
      } catch (IOException e) {
        throw LoggedException.wrap(logger, "Unable to read ENVIRON.INI file " + environIniFile, e);
      } finally {
        if (iniFileReader != null) {
          try {
            iniFileReader.close();
          } catch (IOException e) {
            // A failed close is only logged, so properties that were already read are kept.
            logger.error("Unable to close ENVIRON.INI file");
          }
        }
      }
    }
  }

  private File getEnvironIniFile(String environIniDirectory) {
    File environIniDir = new File(environIniDirectory);
    // The directory and the file are checked separately so each failure gets its own message.
    if (!environIniDir.exists()) {
      throw LoggedException.raised(logger,
          "Directory of ENVIRON.INI file specified in application properties does not exist: " + environIniDirectory);
    }
    File environIniFile = new File(environIniDir, ENVIRON_INI);
    if (!environIniFile.exists()) {
      throw LoggedException.raised(logger,
          "Unable to locate " + ENVIRON_INI + " file in directory specified in application properties: " + environIniFile);
    }
    return environIniFile;
  }

  private void processIniFileLine(Properties propertyLoadTarget, String lineRead) {
    String trimmedFullLine = lineRead.trim();
    // Only lines that start with '#' after trimming count as comments.
    if (trimmedFullLine.length() == 0 || trimmedFullLine.startsWith("#")) {
      return;
    }
    // "A = b=c" gives key "A" and value "b=c", and "A=" gives "A" with an empty value. A line with
    // no '=' gives one part and is ignored, and "=x" has an empty key and is ignored too.
    String[] lineHalves = this.equalsPattern.split(trimmedFullLine, 2);
    if (lineHalves.length == 2) {
      String key = lineHalves[0].trim();
      if (key.length() > 0) {
        propertyLoadTarget.setProperty(key, lineHalves[1].trim());
      }
    }
  }

  public boolean environFileExists() {
    return environIniProperties != null;
  }

  /**
   * A fresh copy is returned, so callers cannot change the held properties.
   */
  public Properties getProperties() {
    Properties result = new Properties();
    result.putAll(environIniProperties);
    return result;
  }
}
