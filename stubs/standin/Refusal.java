// Part of the backend stand-in (see Backend): a refused request, answered {"rcode":1,"msg":msg}.
package standin;

public class Refusal extends RuntimeException {
    public Refusal(String msg) {
        super(msg);
    }
}
