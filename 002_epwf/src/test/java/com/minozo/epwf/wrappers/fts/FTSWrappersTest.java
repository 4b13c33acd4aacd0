package com.minozo.epwf.wrappers.fts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.minozo.fts.xmlSchema.FTSOrderConstructionRequestDocument.FTSOrderConstructionRequest.LineInfo;

/** FTS order construction: the request's line list and the error info of the callback. */
public class FTSWrappersTest {

	@Test
	public void lineInfoIsReplacedAndHeaderNotCreated() {
		FTSOrderConstructionRequestWrapper request = new FTSOrderConstructionRequestWrapper();
		List<LineInfo> lines = new ArrayList<LineInfo>();
		lines.add(LineInfo.Factory.newInstance());
		lines.add(LineInfo.Factory.newInstance());
		request.setLineInfoList(lines);
		request.setLineInfoList(lines.subList(0, 1));
		assertEquals(1, request.getLineInfoList().size());
		assertNull(request.getRequestHeader());
	}

	@Test
	public void callbackErrorInfoIsRead() throws Exception {
		FTSOrderConstructionResponseWrapper reply = new FTSOrderConstructionResponseWrapper("<FTSOrderConstructionResponse"
				+ " xmlns=\"http://www.minozo.com/XMLSchema\"><ResponseHeader><RequestId>EPWF_12</RequestId></ResponseHeader>"
				+ "<ErrorInfo><ErrorCode>05</ErrorCode><ErrorMessage>Order exists</ErrorMessage><ErrorMessage>Retry</ErrorMessage></ErrorInfo>"
				+ "</FTSOrderConstructionResponse>");
		assertEquals("EPWF_12", reply.getResponseHeader().getRequestId());
		assertEquals("05", reply.getErrorInfo().getErrorCode());
		assertEquals(2, reply.getErrorInfo().getErrorMessageList().size());
	}
}
