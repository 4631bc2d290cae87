/*
 * Command-line checker: loads a problem from the input file, reads a solution against it, reports
 * feasibility and, only if feasible, prints the calculated cost and warns when it differs from the
 * cost given in the solution file.
 */
package be.dortero.validator.main;

import be.dortero.validator.domain.Problem;
import be.dortero.validator.domain.Solution;

import java.io.IOException;

public class ValidatorMain {

	public static void main(String[] args) {
		if (args.length != 2) {
			System.out.println("error: the required arguments are <input file> <solution file>");
			System.exit(1);
		}
		String inputfile = args[0];
		String solutionfile = args[1];

		try {
			Problem problem = new Problem(inputfile);
			// Takes the already-built problem, so the problem must be loaded first.
			Solution solution = new Solution(problem, solutionfile);

			boolean isFeasible = solution.isFeasible(true);
			System.out.println(isFeasible ? "solution is feasible!" : "error: solution is infeasible");
			if (isFeasible) {
				int cost = solution.calculateCost();
				System.out.println("solution cost: " + cost);
				if (cost != solution.providedCost) 
					System.out.println("warning: cost " + solution.providedCost + " from solution file does not match the calculated cost of " + cost);
			}
			
		} catch (IOException e) {
			// A read failure only prints the stack trace, and no verdict is printed.
			e.printStackTrace();
		}
	}
	
}
