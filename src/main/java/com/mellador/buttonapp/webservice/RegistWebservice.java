/*
 * Requests a registration code from a .NET SOAP 1.1 service by calling getRegCode2 with an order
 * id, a serial number and the device id from Identity.uid. The first property of the reply is
 * returned. Faults and exceptions are shown as a toast and returned as text prefixed with "错误：".
 */
package com.mellador.buttonapp.webservice;

import android.content.Context;
import android.widget.Toast;

import com.mellador.buttonapp.db.Identity;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class RegistWebservice {
	// 命名空间
	private static final String NAMESPACE = "http://tempuri.org/";
	// 调用的方法名称
	private static final String METHOD_NAME = "getRegCode2";
	// EndPoint

	private static String URL = "http://www.regservice.example/zcservice/Service1.svc?wsdl";

	// SOAP Action
	private static String SOAP_ACTION = "http://tempuri.org/IService1/getRegCode2";

	public String getRegCode(Context context, String taobaoOrder,
			String seqcode) {
		String return_value = null;
		try {
			System.out.println("rpc------");
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			System.out.println("rpc" + rpc);
			// 传入订单号、序列号和设备标识
			rpc.addProperty("orderid", taobaoOrder);
			rpc.addProperty("serialnum", seqcode);
			rpc.addProperty("cpuid", Identity.uid);

			// 创建HttpTransportSE对象，传递WebService服务器地址
			HttpTransportSE ht = new HttpTransportSE(URL);

			// 开启调试
			ht.debug = true;

			// 设置SOAPEnvelope
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;

			// 设置调用.NET的WebService
			envelope.dotNet = true;

			// Both this call and bodyOut point at the same request object.
			envelope.setOutputSoapObject(rpc);

			// 调用WebService
			ht.call(SOAP_ACTION, envelope);

			// 返回调用WebService服务器的返回值
			Object object_return = envelope.bodyIn;

			// A service-side fault arrives as a SoapFault body rather than as a thrown exception,
			// so it is checked here.
			if (object_return instanceof SoapFault) {
				Toast.makeText(context,
						"fault:" + ((SoapFault) envelope.bodyIn).toString(),
						Toast.LENGTH_LONG).show();
				return_value = "错误：" + ((SoapFault) envelope.bodyIn).toString();
			} else if (object_return instanceof SoapObject) {
				SoapObject result = (SoapObject) object_return;
				// Only the first property of the response is read.
				return_value = result.getProperty(0).toString();
			}
		} catch (Exception e) {
			Toast.makeText(context, "exception:" + e.getMessage(),
					Toast.LENGTH_LONG).show();
			return_value = "错误：" + e.getMessage();
		}
		// This is null when bodyIn is neither a fault nor a SoapObject.
		return return_value;
	}

}
