package madison.util;

/** Thrown when a row field cannot be read by name or definition. */
public class GetterException extends Exception
{
    private static final long serialVersionUID = 1L;

    public GetterException(String msg) { super(msg); }

    public GetterException(String msg, Throwable cause) { super(msg, cause); }
}
