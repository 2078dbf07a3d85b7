/*
 * Checked exception that carries an ErrorCode, an optional detail message and an optional cause,
 * plus two flags telling the handler whether to return the error as the response or as a normal
 * response. The flags are set either through constructors or through the chained
 * sendErrorAsResponse and sendAsNormalResponse calls, while getMessage and toString build one text
 * from the code, the detail and the cause.
 */
package com.zoho.accounts.audit.common;

public class ARMException extends Exception
{
	private static final long serialVersionUID = -6406251839869157359L;

	private ErrorCode eCode;

	private String eMsg;

	boolean sendErrorAsResponse = false;

	boolean normalResponse = false;

	public ARMException(ErrorCode code)
	{
		eCode = code;
	}

	public ARMException(ErrorCode code, boolean sendErrorRes)
	{
		this(code, null, sendErrorRes);
	}

	public ARMException(ErrorCode code, String msg, boolean sendErrorRes)
	{
		this(code, msg);
		sendErrorAsResponse = sendErrorRes;
	}

	public ARMException(ErrorCode code, String msg)
	{
		eCode = code;
		eMsg = msg;
	}

	public ARMException(ErrorCode code, Throwable t)
	{
		this(code, null, t);
	}

	public ARMException(ErrorCode code, String msg, Throwable t)
	{
		super(t);
		eCode = code;
		eMsg = msg;
	}

	public ARMException(ErrorCode code, String msg, Throwable t, boolean sendErrorRes)
	{
		super(t);
		eCode = code;
		eMsg = msg;
		sendErrorAsResponse = sendErrorRes;
	}

	/**
	 * The enum becomes the detail message as "Field-" plus its declaring class and constant name,
	 * so KeyValues.QUEUE gives "Field-KeyValues.QUEUE"; a null enum leaves the message null.
	 */
	public ARMException(ErrorCode code, Enum<?> field)
	{
		this(code, getField(getFieldName(field)));
	}

	public ARMException(ErrorCode code, Throwable t, Enum<?> field)
	{
		this(code, getField(getFieldName(field)), t);
	}

	@Override
	public String getMessage()
	{
		StringBuilder sb = new StringBuilder();
		// Starts from the class name, then the code's name and description; the detail is added
		// only when it passes isValid.
		sb.append(this.getClass().getName()).append(": ").append(eCode.getName()).append(":").append(eCode.getDescription());

		if (CommonUtil.isValid(eMsg))
		{
			sb.append(" - Error Message : ").append(eMsg);
		}
		Throwable c = this.getCause();
		// Constructors that take a cause pass it to Exception(Throwable), whose own message is the
		// cause's toString(), so this appends the cause's class and message.
		String causeMsg = c != null ? super.getMessage() : null;
		if (CommonUtil.isValid(causeMsg))
		{
			sb.append(", Cause : ").append(causeMsg);
		}
		return sb.toString();
	}

	public String toString()
	{
		return this.getMessage();
	}

	private static String getField(String field)
	{
		if (CommonUtil.isValid(field))
		{
			return "Field-" + field;
		}
		return null;
	}

	public static String getFieldName(Enum<?> field)
	{
		if (field != null)
		{
			return field.getDeclaringClass().getSimpleName() + "." + field.name();
		}
		return null;
	}

	public ErrorCode getErrorCode()
	{
		return eCode;
	}

	public String getErrorMsg()
	{
		return eMsg;
	}

	public boolean hasErrorMsg()
	{
		return CommonUtil.isValid(getErrorMsg());
	}

	public ARMException sendErrorAsResponse()
	{
		sendErrorAsResponse = true;
		return this;
	}

	public ARMException sendAsNormalResponse()
	{
		normalResponse = true;
		return this;
	}

	public boolean canSendErrorAsResponse()
	{
		return sendErrorAsResponse;
	}

	public boolean isNormalResponse()
	{
		return normalResponse;
	}
}
