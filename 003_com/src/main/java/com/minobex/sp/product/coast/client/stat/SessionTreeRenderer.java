package com.minobex.sp.product.coast.client.stat;

/** The test sessions tree: sessions with their test servers, SUTs and user, as ServerTreeRenderer shows them. */
final class SessionTreeRenderer extends ServerTreeRenderer
{
}
