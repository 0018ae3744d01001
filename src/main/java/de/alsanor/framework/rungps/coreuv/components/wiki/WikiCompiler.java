/*
 * Converts wiki-style markup into an HTML page and writes it under an output directory. Compile
 * wraps the body from Compile2HTML in a header and footer and writes it to a file. Compile2HTML
 * splits the text into lines with nextLine and passes each line through a fixed chain of process*
 * methods. Those methods share mutable fields for bold and italic state, list depth, the last
 * table line and the per-line closingTags prefix. processAnchor turns bracketed links into anchors
 * or images, picks the newest numbered attachment file and, if SetImageConstraingMaxWidth was
 * called first, shrinks images to JPEG through ResizeImage.
 */
package de.alsanor.framework.rungps.coreuv.components.wiki;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import de.alsanor.framework.rungps.frameworks.application.ThisApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Parsing state lives in instance fields and is reset at the start of each Compile2HTML call, so
 * one instance can only convert one page at a time.
 */
public class WikiCompiler {

    /**
     * Directory that receives the .html files; attachment paths in processAnchor are resolved
     * against it too.
     */
    String outputFilePath;
    String cssFilename;

    /**
     * Only read when hasImageConstraint is true; ResizeImage scales images wider than this down to
     * this width.
     */
    int maxWidth;

    /**
     * Starts at -1 because nextLine increments it before returning a line, so the first line is
     * number 0.
     */
    int lineNumber = -1;
    int lastNumberedVectorLevel = 0;
    int lastVectorLevel = 0;
    /**
     * -99 is a sentinel meaning no table line has been seen yet; any value not equal to lineNumber
     * - 1 makes the next table row open a new table.
     */
    int lastTableLineNumber = -99;
    /**
     * These flags persist across lines, so a "__" or "''" left open on one line is closed by the
     * next marker on a later line.
     */
    boolean boldMode = false;
    boolean italicMode = false;

    /**
     * Reset to "" for every line; the list and table steps append opening or closing tags here,
     * and these are placed before the converted line.
     */
    String closingTags;

    boolean hasImageConstraint = false;

    /**
     * Creates the output directory, including missing parents, if it does not exist yet.
     */
    public WikiCompiler(String outputPath, String cssFilename) {
        outputFilePath = outputPath;
        this.cssFilename = cssFilename;

        File f = new File(outputPath);
        if (!f.exists())
            f.mkdirs();
    }

    /**
     * Must be called before Compile for images to be resized; once set, the constraint stays on
     * for every later page.
     */
    public void SetImageConstraingMaxWidth(int maxWidth) {
        hasImageConstraint = true;
        this.maxWidth = maxWidth;
    }

    /**
     * @return filename of the file which has been written, or null on error
     */
    public String Compile(String pagenameInput, String rawWikiText) {
        // For example, output path "out" and page "Home" give "out/Home.html" (with the platform
        // separator).
        String outFilename = outputFilePath + File.separatorChar + pagenameInput
                + ".html";
        FileWriter fout = null;
        try {
            fout = new FileWriter(outFilename);
            fout.write(getHeader(pagenameInput));
            fout.write(Compile2HTML(pagenameInput, rawWikiText));
            fout.write(getFooter());
            fout.close();
        } catch (IOException e) {
            Log.e(ThisApplication.appName, "WikiCompiler.Compile", e);
            return null;
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException ignored) {
                }
            }
        }

        return outFilename;
    }

    /**
     * Keeps only letters, digits and the listed URL-ish characters, drops everything else, and
     * upper-cases the first kept character after each dropped one. For example, "my page" gives
     * "MyPage" and "a-b c" gives "A-bC".
     */
    String makeCamelCasePageName(String restString) {
        boolean cc = false;
        String backup = "";
        for (int i = 0; i < restString.length(); ++i) {
            char c = restString.charAt(i);
            if (Character.isLetterOrDigit(c)
                    || (c == '_') || (c == '.') || (c == '&') || (c == '=') || (c == '?')
                    || (c == '%') || (c == '-') || (c == '#') || (c == '$')
                    || (c == '~')) {
                if (!cc)
                    backup += Character.toUpperCase(c);
                else
                    backup += c;
                cc = true;
                continue;
            }

            cc = false;
        }
        return backup;
    }

    /**
     * The page title and CSS filename are inserted as they are, with no escaping.
     */
    String getHeader(String pageTitle) {
        return "<html><head><title>" + pageTitle + "</title>"
                + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />"
                + "<link rel=\"stylesheet\" href=\"" + cssFilename + "\" />"
                + "        <meta name=\"HandheldFriendly\" content=\"true\"/>"
                + "</head><body>";
    }

    String getFooter() {
        return "</body></html>";
    }

    /**
     * Rewrites each "[...]" on the line, first bracket first, until none remain. "[Label|target]"
     * uses the text before the pipe as the label. A target ending in .png/.jpg/.gif becomes an
     * image, a target containing a colon becomes an external link, and anything else becomes a
     * link to a local CamelCase .html page.
     */
    private String processAnchor(String pagename, String line) {
        for (;;) {
            int pos1 = line.indexOf("[");
            if (pos1 < 0)
                return line;
            int pos2 = line.indexOf("]", pos1);
            if (pos2 < 0)
                return line;

            if (pos2 <= pos1)
                break;

            String contents = line.substring(pos1 + 1, pos2);

            // An empty "[]" stops processing, leaving it and any later brackets on the line as
            // they are.
            if (contents.length() == 0)
                break;

            String text = contents;

            // Only a pipe after the first character splits the contents, so "[|x]" keeps "|x" as
            // both label and target.
            int pipePos = contents.indexOf("|");
            if (pipePos > 0) {
                text = contents.substring(0, pipePos);
                contents = contents.substring(pipePos + 1);
            }

            if (contents.endsWith(".png") || contents.endsWith(".jpg") || contents.endsWith(".gif"))
            {
                // An image target with a scheme is used directly only if isLinkableUrl accepts it;
                // otherwise only its label text is kept.
                if (contents.indexOf(':') > 0) {
                    if (isLinkableUrl(contents))
                        line = line.substring(0, pos1) + "<img src=\"" + contents
                                + "\">" + line.substring(pos2 + 1);
                    else
                        line = line.substring(0, pos1) + text + line.substring(pos2 + 1);
                } else {
                    // Use the highest numbered version of the attachment and delete older ones
                    String suffix = contents.substring(contents.lastIndexOf('.'));
                    int startCount = 2;
                    String relativeImageFilename = pagename + "-att/" + contents + "-dir/1" + suffix;

                    // Probes versions 2 to 98 in turn. Each time a higher version exists, the
                    // previous one is deleted. For page "Home" and "pic.png", if 1.png, 2.png and
                    // 3.png exist, then 1 and 2 are removed and "Home-att/pic.png-dir/3.png" is
                    // used.
                    for (int i = startCount; i < 99; ++i) {
                        String newImageFilename = pagename + "-att/" + contents + "-dir/" + i + suffix;
                        String fullImageFilename = outputFilePath + File.separatorChar + newImageFilename.replace('/',  File.separatorChar);

                        File checkFile = new File(fullImageFilename);
                        if (!checkFile.exists())
                            break;
                        File oldFile = new File(outputFilePath + File.separatorChar + relativeImageFilename.replace('/',  File.separatorChar));
                        oldFile.delete();
                        relativeImageFilename = newImageFilename;
                    }

                    String fullImageFileName = outputFilePath + File.separatorChar + relativeImageFilename.replace('/',  File.separatorChar);
                    File imageFile = new File(fullImageFileName);
                    // An earlier run may already have converted the newest version to .jpg and
                    // deleted the original, so the same path with a .jpg ending is tried, e.g.
                    // 3.jpg when 3.png is gone.
                    if (hasImageConstraint && !imageFile.exists())
                    {
                        String convertedImageFilename = relativeImageFilename.substring(0, relativeImageFilename.length() - 4) + ".jpg";
                        String convertedFullImageFileName = outputFilePath + File.separatorChar + convertedImageFilename.replace('/',  File.separatorChar);
                        File convertedFile = new File(convertedFullImageFileName);
                        if (convertedFile.exists())
                        {
                            relativeImageFilename = convertedImageFilename;
                            fullImageFileName = convertedFullImageFileName;
                            imageFile = convertedFile;
                        }
                    }
                    // A missing attachment returns the line unchanged, so this bracket and any
                    // later ones stay as raw text.
                    if (imageFile.exists())
                    {
                        String targetFullImageFileName = fullImageFileName;

                        if (hasImageConstraint)
                        {
                            // The resized copy always ends in .jpg. For a source that is already
                            // .jpg, the target is the same path, so ResizeImage overwrites it in
                            // place.
                            targetFullImageFileName = fullImageFileName.substring(0, fullImageFileName.length() - 4) + ".jpg";
                            ResizeImage(fullImageFileName, targetFullImageFileName, maxWidth);
                            if (new File(targetFullImageFileName).exists())
                            {
                                relativeImageFilename = relativeImageFilename.substring(0, relativeImageFilename.length() - 4) + ".jpg";
                                // The original is deleted only after the JPEG exists and only when
                                // its path differs, so an in-place .jpg conversion is never
                                // removed.
                                if (!fullImageFileName.equals(targetFullImageFileName))
                                {
                                    imageFile = new File(fullImageFileName);
                                    imageFile.delete();
                                }
                            }
                        }

                        String height = "";
                        // Targets starting with "sp_" get a fixed height of 22.
                        if (contents.startsWith("sp_"))
                            height = "height=\"22\" ";
                        // text differs from contents by reference exactly when a pipe split made
                        // both new substrings, so a labelled image is wrapped in a link to
                        // "<label>.html". The random "?rnd=" query gives each render a distinct
                        // image URL, so a cached copy of a replaced image is not reused.
                        if (text != contents) {
                            line = line.substring(0, pos1) + "<a href=\""
                                    + text + ".html\"><img " + height
                                    + " border=0 src=\"" + relativeImageFilename + "?rnd="
                                    + Math.random()
                                    + "\"></a>" + line.substring(pos2 + 1);
                        } else {
                            line = line.substring(0, pos1) + "<img " + height
                                    + " src=\"" + relativeImageFilename + "?rnd="
                                    + Math.random() + "\">"
                                    + line.substring(pos2 + 1);
                        }
                    } else
                        return line;
                }
                continue;
            }

            // A target with a colon after its first character is treated as a URL. Schemes
            // rejected by isLinkableUrl are reduced to their label text with no link.
            if (contents.indexOf(':') > 0) {
                if (isLinkableUrl(contents))
                    line = line.substring(0, pos1) + "<a href=\"" + contents
                            + "\">" + text + "</a>" + line.substring(pos2 + 1);
                else
                    line = line.substring(0, pos1) + text + line.substring(pos2 + 1);
                continue;
            }

            // The link target is normalized, so "[Label|my page]" links to "MyPage.html" while
            // showing "Label".
            String pageName = makeCamelCasePageName(contents);
            line = line.substring(0, pos1) + "<a href=\"" + pageName
                    + ".html\">" + text + "</a>" + line.substring(pos2 + 1);
        }

        return line;
    }

    private boolean isLinkableUrl(String url) {
        int colon = url.indexOf(':');
        if (colon <= 0)
            return false;
        String scheme = url.substring(0, colon).trim();
        if (scheme.length() == 0)
            return false;
        for (int i = 0; i < scheme.length(); ++i) {
            char c = scheme.charAt(i);
            boolean letter = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
            boolean other = (c >= '0' && c <= '9') || c == '+' || c == '-' || c == '.';
            if (i == 0 ? !letter : !(letter || other))
                return false;
        }
        // The check ignores case, so "JavaScript" is rejected as well.
        return !scheme.equalsIgnoreCase("javascript")
                && !scheme.equalsIgnoreCase("vbscript");
    }

    /**
     * Writes a JPEG at quality 80. If the image is wider than newWidth it is scaled keeping the
     * aspect ratio; otherwise it is re-encoded at its own size. A file that cannot be decoded is
     * only logged.
     */
    public void ResizeImage(String inputImageFilename, String outputImageFilename,
                            int newWidth)
    {
        try {
            Bitmap origBmp = BitmapFactory.decodeFile(inputImageFilename);
            if (origBmp == null) {
                Log.e(ThisApplication.appName, "WikiCompiler.ResizeImage: cannot decode " + inputImageFilename);
                return;
            }
            int width = origBmp.getWidth();
            int height = origBmp.getHeight();

            // Integer arithmetic; for 1200x800 with newWidth 600, the height becomes 800*600/1200
            // = 400.
            if (width > newWidth)
                height = height * newWidth / width;
            else
                newWidth = width;

            Bitmap resizedBitmap = Bitmap.createScaledBitmap(origBmp,
                    newWidth, height, true);

            FileOutputStream out = new FileOutputStream(outputImageFilename);
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            Log.e(ThisApplication.appName, "WikiCompiler.ResizeImage", e);
            // A partly written output is removed, but never when it is the input file itself.
            if (!outputImageFilename.equals(inputImageFilename))
                new File(outputImageFilename).delete();
        }
    }

    /**
     * Runs first in the chain, so angle brackets and quotes typed by the user become entities,
     * while tags added by later steps stay real markup.
     */
    private String processSpecialCharacters(String str) {
        return str.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String processPre(String str) {
        return str.replace("{{{", "<pre>").replace("}}}", "</pre>");
    }

    /**
     * Each "__" toggles boldMode, so "__a__ __b" gives "<strong>a</strong> <strong>b" with bold
     * still open for the next line.
     */
    private String processBold(String str) {
        for (;;) {
            int pos1 = str.indexOf("__");
            if (pos1 < 0)
                return str;

            if (boldMode) {
                str = str.substring(0, pos1) + "</strong>"
                        + str.substring(pos1 + 2);
                boldMode = false;
            } else {
                str = str.substring(0, pos1) + "<strong>"
                        + str.substring(pos1 + 2);
                boldMode = true;
            }
        }
    }

    private String processItalic(String str) {
        for (;;) {
            int pos1 = str.indexOf("''");
            if (pos1 < 0)
                return str;

            if (italicMode) {
                str = str.substring(0, pos1) + "</i>" + str.substring(pos1 + 2);
                italicMode = false;
            } else {
                str = str.substring(0, pos1) + "<i>" + str.substring(pos1 + 2);
                italicMode = true;
            }
        }
    }

    /**
     * The Java literal is two backslash characters, so a wiki "\\" becomes "<br>".
     */
    private String processLineBreak(String str) {
        return str.replace("\\\\", "<br>");
    }

    private String processRuler(String str) {
        return str.replace("----", "<hr>");
    }

    /**
     * "||a||b|c" becomes "<tr><th>a</th><th>b</th><th>c</th></tr>", with "<table>" in front if the
     * previous line was not a table line. Double pipes are replaced before single ones so that
     * "||" yields one cell break, not two.
     */
    private String processTableHeading(String str) {
        if (str.startsWith("||")) {
            String realString = str;

            realString = realString.substring(2);
            String s = "";
            if (lastTableLineNumber + 1 != lineNumber) {
                s = "<table>";
            }

            realString = realString.replace("||", "</th><th>").replace("|",
                    "</th><th>");

            s += "<tr><th>" + realString + "</th></tr>";

            // Setting this to the current line keeps processTable, which runs next on the already
            // converted text, from also emitting "</table>" for this line.
            lastTableLineNumber = lineNumber;

            return s;
        }

        return str;
    }

    private String processTable(String str) {
        if (str.startsWith("|")) {
            String realString = str;

            realString = realString.substring(1);
            String s = "";
            if (lastTableLineNumber + 1 != lineNumber) {
                s = "<table>";
            }

            realString = realString.replace("|", "</td><td>");

            s += "<tr><td>" + realString + "</td></tr>";

            lastTableLineNumber = lineNumber;

            return s;
        }

        // The first non-table line directly after a table line closes the table through
        // closingTags, so the tag lands before this line's content.
        if (lastTableLineNumber != -99 && lastTableLineNumber + 1 == lineNumber)
            closingTags += "</table>";

        return str;
    }

    /**
     * Counts leading '#' characters as the nesting depth and opens or closes one <ol> per level of
     * change. For example, going from depth 0 to "## x" emits "<ol><ol>" and "<li> x</li>". Any
     * line without '#', empty ones included, closes all open levels.
     */
    private String processNumberedVector(String str) {
        String realString = str;
        int newVectorLevel = 0;
        for (int i = 0; i < str.length(); ++i) {
            if (str.charAt(i) == '#') {
                ++newVectorLevel;
                continue;
            } else
                break;
        }

        int levelDiff = newVectorLevel - lastNumberedVectorLevel;
        lastNumberedVectorLevel = newVectorLevel;

        if (levelDiff > 0)
            for (int i = 0; i < levelDiff; ++i) {
                closingTags += "<ol>";
            }
        else
            for (int i = 0; i < -levelDiff; ++i) {
                closingTags += "</ol>";
            }

        if (newVectorLevel == 0)
            return realString;

        return "<li>" + realString.substring(newVectorLevel) + "</li>";
    }

    /**
     * Same depth logic as processNumberedVector, but with '*' and <ul>. The text after the markers
     * keeps its leading space because the line was trimmed before the markers, not after.
     */
    private String processVector(String str) {
        String realString = str;
        int newVectorLevel = 0;
        for (int i = 0; i < str.length(); ++i) {
            if (str.charAt(i) == '*') {
                ++newVectorLevel;
                continue;
            } else
                break;
        }

        int levelDiff = newVectorLevel - lastVectorLevel;
        lastVectorLevel = newVectorLevel;

        if (levelDiff > 0)
            for (int i = 0; i < levelDiff; ++i) {
                closingTags += "<ul>";
            }
        else
            for (int i = 0; i < -levelDiff; ++i) {
                closingTags += "</ul>";
            }

        if (newVectorLevel == 0)
            return realString;

        return "<li>" + realString.substring(newVectorLevel) + "</li>";
    }

    /**
     * The three heading checks run longest marker first. After "!!!" becomes "<h2>...", the result
     * starts with '<', so the shorter "!!" and "!" checks no longer match it.
     */
    private String processHeading1(String str) {
        if (str.startsWith("!!!"))
            return "<h2>" + str.substring(3) + "</h2>";
        return str;
    }

    private String processHeading2(String str) {
        if (str.startsWith("!!"))
            return "<h3>" + str.substring(2) + "</h3>";
        return str;
    }

    private String processHeading3(String str) {
        if (str.startsWith("!"))
            return "<h4>" + str.substring(1) + "</h4>";
        return str;
    }

    // -----------------

    String tail;

    /**
     * Returns null once tail is empty. Compile2HTML appends "\n" to the input, so an input of "a"
     * gives "a" and then null, while an input ending in "\n" gives one extra empty line.
     */
    String nextLine() {
        if (tail.length() == 0)
            return null;

        String ret = "";

        int pos = tail.indexOf('\n');
        if (pos < 0) {
            ret = tail;
            tail = "";
        } else {
            ret = tail.substring(0, pos);
            tail = tail.substring(pos + 1);
        }

        ++lineNumber;

        return ret;
    }

    public String Compile2HTML(String pageName, String inputString) {
        StringBuilder b = new StringBuilder();

        // The fields are reset here so that list depth, table position and bold or italic state
        // from an earlier page cannot carry over.
        tail = inputString + "\n";
        lastVectorLevel = 0;
        lastNumberedVectorLevel = 0;
        lastTableLineNumber = -99;
        lineNumber = -1;

        boldMode = false;
        italicMode = false;

        boolean lastLineWasEmpty = false;

        for (;;) {
            String str = nextLine();
            if (str == null)
                break;

            str = str.trim();

            // A run of empty lines emits a single "<br/>". The empty line still goes through the
            // chain below, which closes any open lists and tables.
            if (str.length() == 0) {
                if (!lastLineWasEmpty)
                    b.append("<br/>\n");
                lastLineWasEmpty = true;
            } else
                lastLineWasEmpty = false;

            // The order of these steps matters: escaping comes first, headings go from longest to
            // shortest, and table headings come before table rows so a "||" line is not also read
            // as a row.
            closingTags = "";
            str = processSpecialCharacters(str);
            str = processHeading1(str);
            str = processHeading2(str);
            str = processHeading3(str);
            str = processVector(str);
            str = processNumberedVector(str);
            str = processRuler(str);
            str = processLineBreak(str);
            str = processBold(str);
            str = processItalic(str);
            str = processAnchor(pageName, str);
            str = processTableHeading(str);
            str = processTable(str);
            str = processPre(str);
            // Tags collected in closingTags while the line was processed go before it, so a list
            // or table is closed or opened ahead of this line's content.
            str = closingTags + str;
            b.append(str);
            b.append('\n');
        }

        return b.toString();
    }

    /**
     * Returns the text from the last '.', e.g. ".png" for "a.b.png", or "" when there is no dot.
     */
    public String GetSuffix(String s) {
        int pos = s.lastIndexOf('.');
        if (pos < 0)
            return "";
        return s.substring(pos);
    }
}
