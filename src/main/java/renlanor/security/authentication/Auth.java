package renlanor.security.authentication;

import java.util.Map;

import org.springframework.security.core.context.SecurityContextHolder;

public class Auth {

	// the user info map that the application's login keeps as the Authentication's details
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getCurrentUserInfo() {
		// Throws NullPointerException when no Authentication is set, and ClassCastException when
		// the details are not a Map.
		return (Map<String, Object>) SecurityContextHolder.getContext().getAuthentication().getDetails();
	}
}
