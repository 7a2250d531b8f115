package holder;

// One holder for three values: MainActivity's views (root, EditText, TextView) and SaveImageListener's
// (path, Uri, 11) result.
public final class MediaResult {
    public final Object name;
    public final Object second;
    public final Object third;
    public final Object uri;

    public MediaResult(Object first, Object second, Object third) {
        this.name = first;
        this.second = second;
        this.third = third;
        this.uri = second;
    }
}
