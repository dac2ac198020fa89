/*
 * Names eight family-share API operations as plain enum constants without fields or methods.
 */
package com.teltario.healthConnect.dataParser

enum class FamilyShareApiType {
    GetSphereContacts,
    AddSphereContacts,
    GetInvitationContacts,
    AcceptInvitation,
    GetHealthData,
    DeleteSphereContact,
    GetAuthorizationList,
    DeleteAuthorizationContact
}
