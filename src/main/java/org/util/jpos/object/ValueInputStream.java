package org.util.jpos.object;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads the values the packagers send: classes of java.lang, java.util and java.math, arrays of
 * them or of primitives, and subclasses of the given root type. Any other class in the stream is
 * refused before an object of it is made.
 */
public class ValueInputStream extends ObjectInputStream {
    private final Class<?> root;

    public ValueInputStream(InputStream in, Class<?> root) throws IOException {
        super(in);
        this.root = root;
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        Class<?> c = super.resolveClass(desc);
        Class<?> e = c;
        while (e.isArray()) e = e.getComponentType();
        String p = e.getName().substring(0, Math.max(0, e.getName().lastIndexOf('.')));
        if (e.isPrimitive() || p.equals("java.lang") || p.equals("java.util") || p.equals("java.math")
                || (root != null && root.isAssignableFrom(e))) {
            return c;
        }
        throw new InvalidClassException(desc.getName(), "not a value class");
    }
}
