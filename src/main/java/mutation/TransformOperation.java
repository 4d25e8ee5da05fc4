package mutation;

import com.google.firebase.Timestamp;

import app.support.MessageDefaultValue;

/**
 * A field transform produces a provisional value when written locally, then a value based on the
 * server's result once the write is acknowledged. previousValue may be null on the local path.
 */
public interface TransformOperation {

        /**
         * Computes the local value of the field after applying this transform.
         *
         * @param localWriteTime The local time of the write.
         * @param previousValue The value of the field before this transform; may be null.
         * @return The new local value for this field.
         */
        MessageDefaultValue applyToLocalValue(Timestamp localWriteTime,
            MessageDefaultValue previousValue);

        /**
         * Computes the value of the field once the server has acknowledged the transform.
         *
         * @param previousValue The value of this field before the transform.
         * @param transformResult The transform result computed by the server.
         * @return The new remote value for this field.
         */
        MessageDefaultValue applyToRemoteValue(MessageDefaultValue previousValue,
            MessageDefaultValue transformResult);

        /**
         * Computes the base value to store with the mutation, if this transform needs one.
         *
         * @param previousValue The value of this field.
         * @return The base value, or null if none is needed.
         */
        MessageDefaultValue computeBaseValue(MessageDefaultValue previousValue);
}
