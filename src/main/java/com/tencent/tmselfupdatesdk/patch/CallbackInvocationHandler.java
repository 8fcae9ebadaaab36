/*
 * Wraps a callback object as the target of a dynamic proxy: each proxied call first replaces its
 * Parcelable arguments with fresh copies, then invokes the method of the same name on the wrapped
 * object.
 */
package com.tencent.tmselfupdatesdk.patch;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.tmselfupdatesdk.util.Reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class CallbackInvocationHandler implements InvocationHandler{
	private Object rawCallback;

	public CallbackInvocationHandler(Object rawCallback){
		this.rawCallback = rawCallback;
	}

	// Replaces each Parcelable argument with a copy rebuilt through a Parcel via its CREATOR
	private void reConstructArgs(Object[] args){
		if(args != null && args.length != 0){
			for(int i = 0; i < args.length; i++){
				if(args[i] != null && !args[i].getClass().isPrimitive() && (args[i] instanceof Parcelable)){
					Parcel parcel = Parcel.obtain();
					Reflect.on(args[i]).call("writeToParcel", parcel, 0);
					// Rewinds the parcel so createFromParcel reads the data just written from its
					// start.
					parcel.setDataPosition(0);
					Object creator = Reflect.on(args[i].getClass().getName()).get("CREATOR");
					args[i] = Reflect.on(creator).call("createFromParcel", parcel).get();
					parcel.recycle();
				}
			}
		}
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		reConstructArgs(args);		
		// The target method is found on rawCallback by name and argument values, so rawCallback
		// need not implement the proxied interface; its return value goes back to the proxy
		// caller.
		return Reflect.on(rawCallback).call(method.getName(), args).get();	
	}
	
}
