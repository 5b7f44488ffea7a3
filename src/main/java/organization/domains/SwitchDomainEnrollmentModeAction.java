/*
 * Zero-argument callback that, when run, passes the domain fixed at construction to the
 * enrollment-mode switch handler held in the actions object.
 */
package organization.domains;

import com.dradalin.api.organizations.OrganizationDomain;
import com.dradalin.ui.organizationprofile.domains.OrganizationVerifiedDomainsActions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Binds one domain to actions.switchEnrollmentMode; every invocation forwards that same domain.
 */
public final class SwitchDomainEnrollmentModeAction implements Function0 {
    public final OrganizationVerifiedDomainsActions actions;
    public final OrganizationDomain domain;

    public SwitchDomainEnrollmentModeAction(OrganizationVerifiedDomainsActions actions, OrganizationDomain domain) {
        this.actions = actions;
        this.domain = domain;
    }

    @Override
    public final Object invoke() {
        actions.switchEnrollmentMode.invoke(domain);
        // Function0 must return a value, so Unit is returned and whatever the switch handler
        // returned is dropped.
        return Unit.INSTANCE;
    }
}
