package madison.util;

/** A test a row must pass to be returned by a row iterator. */
public interface Testable
{
    boolean test(Object row);
}
