package unnamed;

public class CodedRequest extends TaskException {

	public CodedRequest(int code) {
		super(null);
		this.code = code;
	}
}
