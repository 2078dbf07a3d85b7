/*
 * Builds an HTML report of the differences between two directories of data-dictionary XML files.
 * main passes both paths to getHTMLContent, which loads each directory's files into its own
 * aggregator, diffs old against new and renders HTML; main then writes the result to
 * IAMDDChanges.html in the working directory.
 */
package com.zoho.accounts.onprem.patch;

import com.zoho.dddiff.DataDictionaryAggregator;
import com.zoho.dddiff.DataDictionaryDiff;

import java.io.File;
import java.io.FileWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Data Dictionary differ util for generating the HTML diff report
 */
public class AccountsDDDiffGenerator {

    private static final Logger LOGGER = Logger.getLogger(AccountsDDDiffGenerator.class.getName());

    public static void main(String[] args){
        // Fewer than two arguments throw here, outside the try, so no file is written.
        String htmlCon = getHTMLContent(args[0], args[1]); //args0 => old xml files path ; args1 => new xml files path
        try {
            FileWriter writer = new FileWriter("IAMDDChanges.html");
            writer.write(htmlCon);
            writer.close();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occured while generating diff", e);
        }
    }

    private static String getHTMLContent (String oldDDFilePath, String newDDFilePath) {

        String htmlOut = null;
        DataDictionaryAggregator oldDDAggregator = new DataDictionaryAggregator();
        DataDictionaryAggregator newDDAggregator = new DataDictionaryAggregator();
        try {
            for (File file : new File(oldDDFilePath).listFiles()) {
                oldDDAggregator.addFile(file.toURI().toURL());
            }
            for (File file : new File(newDDFilePath).listFiles()) {
                newDDAggregator.addFile(file.toURI().toURL());
            }
            DataDictionaryDiff ddDiff = oldDDAggregator.diff(newDDAggregator);
            htmlOut = ddDiff.toHTMLString();
        } catch (Exception e) {
            // On any failure the exception message becomes the returned text, so main writes that
            // instead of a report. One such failure is a path that is not a directory, because
            // listFiles then returns null.
            htmlOut = e.getMessage();
        }
        return htmlOut;
    }
}
