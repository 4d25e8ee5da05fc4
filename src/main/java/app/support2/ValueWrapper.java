/*
 * Multi-role value holder whose type field records how it was built, with count and value read
 * differently per role. Type 2 is a Bitmap transcoder using value as the compress format and count
 * as quality. Type 3 holds a protobuf int encoding, type 5 an existence filter with an id and name
 * set, and type 6 a GL context factory whose count is an attribute key read by
 * EglHelper.createContext. toResponse turns count and value into a BillingResponse.
 */
package app.support2;

import android.graphics.Bitmap;

import com.google.firebase.encoders.proto.Protobuf$IntEncoding;

import common.NameFilter;

import encoding.ProtobufTag;

import engine.Resource;

import gltexture.ContextFactory;
import gltexture.GLTextureView;

import options.Options;

import bytes.BytesResource;

import transcoder.ResourceTranscoder;

import java.io.ByteArrayOutputStream;

    public final class ValueWrapper implements ResourceTranscoder, ContextFactory
{
    public int count;
    public int type;
    public Object value;
    public ValueWrapper()
    {
        // this(4) leaves count and value at their defaults.
        this(4);
        this.type = 4;
    }
    public BillingResponse toResponse()
    {
        BillingResponse response = new BillingResponse();
        response.code = count;
        // The cast throws ClassCastException when value is not a String, e.g. for a type 3
        // wrapper.
        response.debugMessage = (String) value;
        return response;
    }
    @Override
    public final String toString() {
        switch (this.type) {
            case 5:
                // Only type 5 has a custom text form; all others use Object.toString.
                return "ExistenceFilter{count=" + this.count + ", unchangedNames=" + ((NameFilter) this.value) + "}";
            default:
                return super.toString();
        }
    }

    public static ValueWrapper createEmpty() {
        return new ValueWrapper(3);
    }
    public ProtobufTag toIntEncoding() {

        // Meaningful for type 3, where value holds an IntEncoding; count becomes the tag number.
        return new ProtobufTag(this.count, (Protobuf$IntEncoding) this.value);
    }
    public ValueWrapper(int type)
    {
        this.type = type;
        // Any type other than 3 or 4 is rewritten to type 2, e.g. new ValueWrapper(7) ends with
        // type 2, JPEG and quality 100.
        switch (type)
        {
            case 3 :
                this.value = Protobuf$IntEncoding.DEFAULT;
                return;
            case 4:
                return;
            default :
                this.type = 2;
                this.value = Bitmap.CompressFormat.JPEG;
                this.count = 100;
        }

    }
    public ValueWrapper(GLTextureView view) {
        this.type = 6;
        this.value = view;
        // EGL_CONTEXT_CLIENT_VERSION
        this.count = 12440;
    }
    /**
     * The int argument is ignored.
     */
    public ValueWrapper(GLTextureView view, int i) {
        this(view);
    }
    public ValueWrapper(Object value, int count, int type) {
        this.type = type;
        this.value = value;
        this.count = count;
    }
    public ValueWrapper(int id_, NameFilter set_) {
        this.type = 5;
        this.count = id_;
        this.value = set_;
    }
    /**
     * The argument is ignored; the wrapper gets type 0.
     */
    public ValueWrapper(Object nows) {
        this.type = 0;
        this.value = "";
    }
    @Override
    public final Resource transcode(Resource resource, Options options) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        ((Bitmap)resource.get()).compress((Bitmap.CompressFormat) this.value, this.count, stream);
        resource.recycle();
        return new BytesResource(stream.toByteArray());
    }
}
