// Stand-in for the app store protocol's packer: structs are written with Java serialization, the
// encoding the app-store stand-in (AppStoreServer) reads and writes too.
package com.tencent.tmassistantbase.common;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmassistantbase.jce.Request;
import com.tencent.tmassistantbase.jce.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ProtocolPackage {

    public static Request buildRequest(JceStruct body) {
        Request request = new Request();
        request.body = encode(body);
        return request;
    }

    public static byte[] buildPostData(Request request) {
        return encode(request);
    }

    public static Response unpackPackage(byte[] data) {
        Object o = decode(data);
        return o instanceof Response ? (Response) o : null;
    }

    public static JceStruct unpageageJceResponse(byte[] body, Class<? extends JceStruct> type) {
        Object o = decode(body);
        return type.isInstance(o) ? (JceStruct) o : null;
    }

    public static byte[] encode(Object struct) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(struct);
            out.close();
            return bos.toByteArray();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Object decode(byte[] data) {
        try {
            return new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
