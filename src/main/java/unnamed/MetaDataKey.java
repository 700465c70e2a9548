package unnamed;

public enum MetaDataKey {
    FIRST, FIRST_ALIAS, SECOND, SECOND_ALIAS, THIRD, FOURTH;

    // The meta-data key names are not in the tree.
    public String key;
}
