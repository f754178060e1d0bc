/*
 * Runs a throwaway controller through MockMvc with BlockChainExceptionHandler as controller
 * advice. It shows that a BlockChainException thrown from a handler method becomes HTTP 200 with
 * the exact body {"result_status":"E"}, not an error status.
 */
package renlanor.blockchain;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Test;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

public class BlockChainExceptionHandlerTest {

	// stands for the application's controller that calls the ledger
	@RestController
	static class ContractController {
		@GetMapping("/contract/history")
		public String history() {
			// None of the exception's message, code, parameter or URL appears in the expected
			// answer.
			throw new BlockChainException("ledger refused", "500", "{\"cntrNo\":\"C00101\"}", "/econtract/findTxListUsingDate");
		}
	}

	@Test
	public void blockChainExceptionAnswersResultStatusE() throws Exception {
		// A standalone setup needs no Spring context; only this controller and the advice are
		// registered.
		MockMvc mockMvc = MockMvcBuilders.standaloneSetup(new ContractController())
				.setControllerAdvice(new BlockChainExceptionHandler()).build();
		mockMvc.perform(get("/contract/history"))
				.andExpect(status().isOk())
				.andExpect(content().string("{\"result_status\":\"E\"}"));
	}
}
