/*
 * Checks PalettesLoader on small palettes files written to a temporary directory, each broken in
 * one way, and checks ToolNormalizer on the first palette of the bundled mathml.pane file. A copy
 * of a bundled icon is placed beside the test files so that only the element under test is at
 * fault. The loader reports each problem as a SAXException whose message names the bad attribute,
 * the empty section or the unexpected element.
 */
package com.obdelio.xmleditext.mathml.pane;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdelio.xml.resolve.XMLCatalogs;
import com.obdelio.xmleditext.mathml.Constants;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.xml.sax.SAXException;

/**
 * Reading the palettes file: PalettesLoader's errors, and the tools ToolNormalizer prepares.
 */
class PalettesTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void setUp() throws Exception {
        XMLCatalogs.addCatalog(PalettesTest.class.getResource("/mathml-config/catalog.xml"));
        // icon.png sits in the same directory as the test palettes file; none.png does not exist
        // there, which gives the icon error.
        try (InputStream icon = PalettesTest.class.getResourceAsStream(
                 "/mathml-config/common/pane/icons/greek.png")) {
            Files.copy(icon, dir.resolve("icon.png"));
        }
    }

    /**
     * Each row holds a palette and the message it must cause, split at '|'; {tool} is replaced by
     * a valid tool whose mi is inside a math element, while the last row's mi has no math wrapper.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "<palette label='L'><section title='S'>{tool}</section></palette>"
            + "| Missing or invalid attribute \"icon\" in element \"palette\".",
        "<palette icon='none.png' label='L'><section title='S'>{tool}</section></palette>"
            + "| Missing or invalid attribute \"icon\" in element \"palette\".",
        "<palette icon='icon.png' label=' '><section title='S'>{tool}</section></palette>"
            + "| Missing or invalid attribute \"label\" in element \"palette\".",
        "<palette icon='icon.png' label='L'><section>{tool}</section></palette>"
            + "| Missing or invalid attribute \"title\" in element \"section\".",
        "<palette icon='icon.png' label='L'><section title='S'></section></palette>"
            + "| Section \"S\" contains no tool.",
        "<palette icon='icon.png' label='L'><section title='S'>{tool}<p/></section></palette>"
            + "| Unexpected element \"p\".",
        "<palette icon='icon.png' label='L'><section title='S'><tool><mi xmlns='"
            + "http://www.w3.org/1998/Math/MathML'/></tool></section></palette>"
            + "| Unexpected element \"mi\".",
    })
    void aBadPalettesFileIsRejectedWithItsReason(String palette, String message)
        throws Exception {
        Path file = dir.resolve("bad.pane");
        // Before writing, the palette is wrapped in a palettes root and {tool} is expanded.
        Files.writeString(file, "<palettes>" + palette.replace("{tool}", "<tool><math xmlns='"
            + "http://www.w3.org/1998/Math/MathML'><mi/></math></tool>") + "</palettes>");

        SAXException e = assertThrows(SAXException.class,
                                      () -> new PalettesLoader().load(file.toUri().toURL()));
        assertEquals(message, e.getMessage());
    }

    @Test
    void theNormalizerKeepsEachToolsElementWithItsIndentedMarkup() throws Exception {
        // The bundled palettes file is found through the catalog, and only its first palette is
        // normalized.
        URL url = XMLCatalogs.resolveURI("mathml-config:common/pane/mathml.pane", null);
        Palette palette = new PalettesLoader().load(url)[0];
        new ToolNormalizer(url).normalize(palette);

        Section fractions = palette.sections[0], roots = palette.sections[1];
        Tool fraction = fractions.tools[0], bevelled = fractions.tools[1];
        // assertSame holds because the element's name is the same object as the Constants value.
        assertSame(Constants.MFRAC, fraction.mathElement.getName());
        // The element is taken out of its math wrapper.
        assertNull(fraction.mathElement.getParent());
        // The markup is indented two spaces per level, starting one level in, each line ends with
        // a newline, and attributes such as bevelled are kept.
        assertEquals("  <mfrac>\n    <mi></mi>\n    <mi></mi>\n  </mfrac>\n",
                     fraction.formattedMathElement);
        assertEquals("  <mfrac bevelled=\"true\">\n    <mi></mi>\n    <mi></mi>\n  </mfrac>\n",
                     bevelled.formattedMathElement);
        // A section is uniform when all its tools' elements have the same name.
        assertTrue(fractions.isUniform);
        // roots holds a square root and a root, whose elements have different names.
        assertFalse(roots.isUniform);
    }
}
