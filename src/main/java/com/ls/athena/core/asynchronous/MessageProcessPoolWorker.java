package com.ls.athena.core.asynchronous;

import com.ls.athena.core.MessageContext;
import com.ls.athena.core.MessageProcessor;
import com.ls.pf.base.utils.log.ILogger;
import com.ls.pf.base.utils.log.LoggerHelper;
import com.ls.pf.base.utils.tools.component.pool.PoolWorker;

/**
 * Runs queued messages on a pool thread: a PoolProcessObject with its own processor, a bare
 * MessageContext with the pool's processor.
 */
public class MessageProcessPoolWorker implements PoolWorker {

	private final ILogger logger = LoggerHelper.getLogger(MessageProcessPoolWorker.class);

	private MessageProcessor processor;

	public void setParam(Object param) {
		// Cast once, when the worker is made; a param that is not a MessageProcessor throws here.
		this.processor = (MessageProcessor) param;
	}

	/**
	 * A processor that throws is logged, and the worker goes on with the next message.
	 */
	public void doWork(Object work) {
		try {
			if (work instanceof PoolProcessObject) {
				PoolProcessObject obj = (PoolProcessObject) work;
				// The object's own processor runs instead of the pool's; the name it returns is
				// dropped.
				obj.getProcessor().process(obj.getContext());
			} else {
				// Any other work must be a MessageContext, or the cast throws and is logged below.
				processor.process((MessageContext) work);
			}
		} catch (Exception e) {
			// Only the exception's text is logged, not its stack trace.
			logger.error("消息处理失败：" + e);
		}
	}
}
