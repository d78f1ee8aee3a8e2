/*
 * Runs four helpers in sequence. It generates a random AES key and IV, stores them as hex text
 * files, encrypts a sample password with Pwd3Helper's cipher scheme and lets Pwd3Helper.main
 * decrypt it. It loads examples/hub-db.properties through DPwdProperties and adds the encrypted
 * password and the key and IV file paths. It resolves placeholders of a PooledDataSourceFactory
 * bean definition from those properties, with a default for the validation query, then opens a
 * pooled connection and queries the current user and database. Later steps read the files and
 * values made by earlier ones, so the order matters.
 */
package com.cyrelor.examples;

import com.cyrelor.common.jdbc.PooledDataSourceFactory;
import com.cyrelor.common.spring.PropertyPlaceholderConfigurer;
import com.cyrelor.common.util.DPwdProperties;
import com.cyrelor.common.util.Pwd3Helper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.RootBeanDefinition;

/**
 * Example of the small programs and helpers of 001: Pwd3Helper with JDK-made key and IV files,
 * DPwdProperties, PropertyPlaceholderConfigurer defaults and PooledDataSourceFactory (password3).
 * Usage: SmallProgramsExample [dir for the key and IV files]
 */
public class SmallProgramsExample {

    /**
     * Two lowercase hex digits per byte; a negative byte prints unsigned, so bytes {0x0a, -1}
     * become "0aff".
     */
    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        // Files.write creates or truncates the file, so a rerun replaces the old key and IV.
        Files.write(f.toPath(), text.getBytes(StandardCharsets.US_ASCII));
        return f;
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "target/example-aes");
        dir.mkdirs();
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        // A 128-bit key is 16 bytes, which becomes 32 hex characters in the file.
        keyGen.init(128);
        byte[] key = keyGen.generateKey().getEncoded();
        // The 16-byte IV matches the AES block size the cipher requires.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        File keyFile = write(dir, "aes.key", hex(key));
        File ivFile = write(dir, "aes.iv", hex(iv));
        Cipher cipher = Cipher.getInstance(Pwd3Helper.AES_CIPHER_SCHEME);
        // The same key and IV bytes that were written to the files are used, so Pwd3Helper can
        // reverse the encryption from them.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // UTF-8 turns the non-ASCII letters into multi-byte sequences before encryption; the
        // ciphertext is passed on as hex.
        String encrypted = hex(cipher.doFinal("hub-pässwörd".getBytes(StandardCharsets.UTF_8)));
        System.out.print("Pwd3Helper -keyfile " + keyFile + " -ivfile " + ivFile + " -in " + encrypted + "\n  -> ");
        // Pwd3Helper.main gets the file paths and the hex ciphertext; its output follows the arrow
        // printed above.
        Pwd3Helper.main(new String[] {"-keyfile", keyFile.getPath(), "-ivfile", ivFile.getPath(), "-in", encrypted});

        DPwdProperties props = new DPwdProperties();
        props.setPropertyFileName("examples/hub-db.properties");
        props.init();
        // Copying into a TreeMap sorts the loaded properties by key for printing.
        System.out.println("DPwdProperties: " + new java.util.TreeMap<Object, Object>(props)
            + " (Password passed through: no application-server decoder here)");
        // These are added after the print, so the printout shows only what the file supplied.
        props.setProperty("db.password3", encrypted);
        props.setProperty("db.aeskeyfile", keyFile.getPath());
        props.setProperty("db.aesivfile", ivFile.getPath());

        Properties dsProps = new Properties();
        // Each value names the same key in props, for example db.url becomes "${db.url}".
        for (String k : new String[] {"className", "url", "user", "password3", "aeskeyfile", "aesivfile"}) {
            dsProps.setProperty("db." + k, "${db." + k + "}");
        }
        // dbTestQueryText is expected to come from the defaults set below, not from props.
        dsProps.setProperty("db.validationQuery", "${dbTestQueryText}");
        dsProps.setProperty("db.testOnBorrow", "true");
        RootBeanDefinition def = new RootBeanDefinition(PooledDataSourceFactory.class);
        def.getPropertyValues().add("propertyPrefix", "db.").add("properties", dsProps);
        // The bean factory calls init when it creates the bean and destroy from destroySingletons.
        def.setInitMethodName("init");
        def.setDestroyMethodName("destroy");
        DefaultListableBeanFactory beans = new DefaultListableBeanFactory();
        beans.registerBeanDefinition("dataSourceFactory", def);
        PropertyPlaceholderConfigurer placeholders = new PropertyPlaceholderConfigurer();
        placeholders.setProperties(props);
        placeholders.setDefaults(Collections.singletonMap("dbTestQueryText", "select 1"));
        // Placeholders are replaced before getBean runs, so the factory's init sees resolved
        // values; dsProps is printed afterwards to show what that object then holds.
        placeholders.postProcessBeanFactory(beans);
        System.out.println("placeholders: db.url=" + dsProps.getProperty("db.url") + ", db.validationQuery="
            + dsProps.getProperty("db.validationQuery") + " (from defaults)");

        // The bean is created and initialized here, on first request.
        PooledDataSourceFactory factory = beans.getBean(PooledDataSourceFactory.class);
        Connection con = factory.getDataSource().getConnection();
        ResultSet rs = con.createStatement().executeQuery("select current_user, current_database()");
        rs.next();
        System.out.println("PooledDataSourceFactory: connected as " + rs.getString(1) + " to " + rs.getString(2));
        con.close();
        // Runs after the connection is closed, so destroy releases a pool with no connection still
        // in use.
        beans.destroySingletons();
    }
}
