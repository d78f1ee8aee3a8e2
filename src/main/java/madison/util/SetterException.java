package madison.util;

/** Thrown when a row field cannot be written by name or definition. */
public class SetterException extends Exception
{
    private static final long serialVersionUID = 1L;

    public SetterException(String msg) { super(msg); }

    public SetterException(String msg, Throwable cause) { super(msg, cause); }
}
