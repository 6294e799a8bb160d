/*
 * Stand-in: the virus engine SDK's signature data (com.tencent.tmsecure). Not part of the app.
 * The list that the engine's scan matches against and that its update replaces. A UTF-8 text
 * file: lines starting with '#' and empty lines are skipped; the first other line is
 * "version=N"; each further line is one signature of four tab-separated fields: key (a package
 * name, or the MD5 of an APK file in lower-case hex), type (3 virus, 2 risk), virus name,
 * description. The shipped list is FILE_NAME beside this class; an update installs a newer one
 * as FILE_NAME in the app's files dir, which is then the one in use.
 */
package com.tencent.tmsecure.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class SignatureList {

    public static final String FILE_NAME = "virus_signatures.txt";

    public final int version;

    /** key → { type, virus name, description } */
    public final Map<String, String[]> entries = new HashMap<String, String[]>();

    private SignatureList(int version) {
        this.version = version;
    }

    /** The list in use: the installed copy once an update has installed one, else the shipped list. */
    public static SignatureList load(Context context) throws IOException {
        File installed = installedFile(context);
        return read(installed.isFile() ? new FileInputStream(installed)
                : SignatureList.class.getResourceAsStream(FILE_NAME));
    }

    public static File installedFile(Context context) {
        return new File(context.getFilesDir(), FILE_NAME);
    }

    public static SignatureList read(InputStream in) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            SignatureList list = null;
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (list == null) {
                    if (!line.matches("version=\\d+")) {
                        throw new IOException("no version line: " + line);
                    }
                    list = new SignatureList(Integer.parseInt(line.substring("version=".length())));
                } else {
                    String[] fields = line.split("\t", 4);
                    if (fields.length < 4) {
                        throw new IOException("bad signature line: " + line);
                    }
                    list.entries.put(fields[0], new String[] { fields[1], fields[2], fields[3] });
                }
            }
            if (list == null) {
                throw new IOException("empty signature list");
            }
            return list;
        }
    }
}
