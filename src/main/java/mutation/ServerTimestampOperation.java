/*
 * Marks a field as awaiting a server timestamp. Locally it writes a map tagged "__type__" =
 * "server_timestamp" that carries the local write time and any value being replaced. After
 * acknowledgement, the server's result replaces the field outright. No base value is recorded for
 * the mutation.
 */
package mutation;

import com.google.firebase.Timestamp;
import com.google.protobuf.q1_2;
import com.google.protobuf.r1_2;
import com.google.protobuf.x_2;

import app.support.MapMessage;
import app.support.MapMessageBuilder;
import app.support.MessageDefaultValue;
import app.support.MessageDefaultValueBuilder;
import values.ServerTimestampValues;

/** Transform operation that turns a value into a server timestamp. */
public final class ServerTimestampOperation implements TransformOperation {

  /**
   * A single shared instance is used, since the class holds no state.
   */
  public static final ServerTimestampOperation INSTANCE = new ServerTimestampOperation();

  @Override
  public MessageDefaultValue applyToLocalValue(Timestamp localWriteTime, MessageDefaultValue previousValue) {
    // Build a placeholder map holding the local write time and the previous value;
    // applyToRemoteValue replaces it with the server's result.
    x_2 type = MessageDefaultValue.newBuilder();
    type.d();
    MessageDefaultValue.setStringValue((MessageDefaultValue) type.p, "server_timestamp");
    MessageDefaultValue typeValue = (MessageDefaultValue) type.b();
    MessageDefaultValueBuilder localWriteValue = MessageDefaultValue.newBuilder();
    q1_2 timestamp = r1_2.C();
    timestamp.d();
    r1_2.x((r1_2) timestamp.p, localWriteTime.o);
    timestamp.d();
    r1_2.y((r1_2) timestamp.p, localWriteTime.p);
    localWriteValue.setTimestampValue(timestamp);
    MessageDefaultValue localWriteValueMessage = (MessageDefaultValue) localWriteValue.b();

    MapMessageBuilder mapValue = MapMessage.newBuilder();
    mapValue.putField(typeValue, "__type__");
    mapValue.putField(localWriteValueMessage, "__local_write_time__");

    // If the previous value is itself a pending server timestamp, its stored previous value is
    // used instead. This keeps repeated timestamp writes from nesting placeholders.
    if (ServerTimestampValues.isServerTimestamp(previousValue)) {
      previousValue = ServerTimestampValues.getPreviousValue(previousValue);
    }
    // With no previous value, the "__previous_value__" key is left out of the map.
    if (previousValue != null) {
      mapValue.putField(previousValue, "__previous_value__");
    }

    MessageDefaultValueBuilder result = MessageDefaultValue.newBuilder();
    result.setMapValue(mapValue);
    return (MessageDefaultValue) result.b();
  }

  @Override
  public MessageDefaultValue applyToRemoteValue(MessageDefaultValue previousValue, MessageDefaultValue transformResult) {
    // The previous value is ignored, and the server's result becomes the final value.
    return transformResult;
  }

  @Override
  public MessageDefaultValue computeBaseValue(MessageDefaultValue previousValue) {
    // No previous value is required to compute the server timestamp.
    return null;
  }
}
