// Stands in for the host editor's API: builds a DocumentType from a RELAX NG schema.
package com.obdelio.xml.load;

import com.obdelio.xml.validate.DocumentType;
import com.obdelio.xml.validate.ElementType;

import com.thaiopensource.relaxng.match.IncorrectSchemaException;
import com.thaiopensource.relaxng.match.MatchContext;
import com.thaiopensource.relaxng.match.MatchablePattern;
import com.thaiopensource.relaxng.match.MatchablePatternLoader;
import com.thaiopensource.relaxng.match.Matcher;
import com.thaiopensource.resolver.Input;
import com.thaiopensource.resolver.xml.sax.SAXResolver;
import com.thaiopensource.xml.util.Name;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Loads a RELAX NG compact syntax schema with Jing and finds, for each element name it declares,
 * which child elements and whether text its content allows. The content is explored with
 * Jing's matcher: from the state inside an element, each possible child is matched (start tag,
 * then an immediate end tag, Jing recovering when the child needs content), until no new state
 * turns up. An element name is explored in the first context where it is met.
 */
public class DocumentTypeLoader
{
    /** Context for the matcher: no prefixes, entities or notations. */
    private static final MatchContext CONTEXT = new MatchContext() {
        public String getPrefix(String uri) { return null; }
        public String resolveNamespacePrefix(String prefix) { return null; }
        public String getBaseUri() { return null; }
        public boolean isUnparsedEntity(String name) { return false; }
        public boolean isNotation(String name) { return false; }
    };

    private String rncEncoding;

    /**
     * Sets the encoding of the schema file; null lets Jing detect it.
     */
    public void setRNCEncoding(String encoding)
    {
        rncEncoding = encoding;
    }

    /**
     * Loads the compact syntax schema at url. Returns null if the schema has errors. The options
     * are ignored (null is passed).
     */
    public DocumentType loadDocumentType(URL url, Object options)
        throws IOException
    {
        Input input = new Input();
        input.setUri(url.toExternalForm());
        input.setEncoding(rncEncoding);
        MatchablePattern pattern;
        try {
            pattern = new MatchablePatternLoader().load(
                input, new SAXResolver(), new DefaultHandler(), null,
                MatchablePatternLoader.COMPACT_SYNTAX_FLAG);
        } catch (SAXException | IncorrectSchemaException ex) {
            return null;
        }

        Matcher start = pattern.createMatcher();
        start.matchStartDocument();
        // Every element name met, in order, with the state just inside it where first met.
        ArrayList<Name> names = new ArrayList<Name>();
        HashMap<Name, Matcher> insides = new HashMap<Name, Matcher>();
        explore(null, start, names, insides);
        ArrayList<ElementType> types = new ArrayList<ElementType>();
        for (int i = 0; i < names.size(); ++i) {
            types.add(explore(names.get(i), insides.get(names.get(i)), names, insides));
        }
        return new DocumentType(types.toArray(new ElementType[types.size()]));
    }

    /**
     * Walks the states reachable inside the element name (null: the document) from the state
     * inside, adds the child names not met yet to names and insides, and returns the element's
     * type (null for the document).
     */
    private static ElementType explore(Name name, Matcher inside, ArrayList<Name> names,
                                       HashMap<Name, Matcher> insides)
    {
        LinkedHashSet<com.obdelio.xml.name.Name> children =
            new LinkedHashSet<com.obdelio.xml.name.Name>();
        boolean text = false;
        HashSet<Matcher> states = new HashSet<Matcher>();
        ArrayDeque<Matcher> queue = new ArrayDeque<Matcher>();
        states.add(inside);
        queue.add(inside);
        while (!queue.isEmpty()) {
            Matcher state = queue.remove();
            if (name != null && state.copy().matchUntypedText(CONTEXT)) {
                text = true;
            }
            for (Name child : state.possibleStartTagNames().getIncludedNames()) {
                children.add(toName(child));
                Matcher next = state.copy();
                next.matchStartTagOpen(child, "", CONTEXT);
                next.matchStartTagClose(child, "", CONTEXT);
                if (!insides.containsKey(child)) {
                    names.add(child);
                    insides.put(child, next.copy());
                }
                next.matchEndTag(child, "", CONTEXT);
                if (states.add(next)) {
                    queue.add(next);
                }
            }
        }
        return name == null ? null : new ElementType(
            toName(name), children.toArray(new com.obdelio.xml.name.Name[children.size()]), text);
    }

    private static com.obdelio.xml.name.Name toName(Name name)
    {
        return com.obdelio.xml.name.Name.get(name.getNamespaceUri(), name.getLocalName());
    }
}
