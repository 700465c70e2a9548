package unnamed;

/** Stand-in for Flutter's BinaryMessenger.BinaryReply role in the key-event channel: a reply from Dart. */
public interface ReplyHandler {
    void onReply(Object reply);
}
