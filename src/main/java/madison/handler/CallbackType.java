package madison.handler;

/** Kind of callback handler an interaction can have registered in the dictionary. */
public enum CallbackType
{
    ENTMNG
}
